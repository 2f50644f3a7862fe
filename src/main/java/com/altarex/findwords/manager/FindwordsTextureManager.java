/*
 * Loads libGDX texture atlases and bitmap fonts from internal asset files, one group per screen,
 * and caches their regions in public fields for other code to draw from. Every atlas gets linear
 * min/mag filtering right after it is built. initializeTextures provides the common atlas and
 * fonts, and the match, main menu and select-board groups load on first request behind null
 * checks. The splash group can be disposed, and the per-language atlas is swapped on each
 * loadCommonLangTextures call. getLanguageTexture and getMatchBackground only read regions that
 * loadMatchTextures has already filled, so that call must come first.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsTranslatableTextureType;

import java.util.Random;

public class FindwordsTextureManager {

    /**
     * Internal asset path offered as a constant to other code; no method here loads it.
     */
    public static final String IOS_BTN_CLOSE_INTERSTITIAL = "gfx/btncloseinterst.png";

    private final FindwordsGame findwordsGame;

    /**
     * Fields typed Array come from findRegions, which gathers every region sharing one name,
     * ordered by the atlas index.
     */
    public Array<TextureAtlas.AtlasRegion> dialogBtnOk;

    public TextureAtlas.AtlasRegion matchEndLeftStar;
    public TextureAtlas.AtlasRegion matchEndCenterStar;
    public TextureAtlas.AtlasRegion matchEndRightStar;
    public TextureAtlas.AtlasRegion commonBkg;
    public TextureAtlas.AtlasRegion commonWhiteBkg;
    public TextureAtlas.AtlasRegion commonStar;
    public TextureAtlas.AtlasRegion commonToastBkg;
    public TextureAtlas.AtlasRegion commonToastGuy;
    public TextureAtlas.AtlasRegion commonLogo;
    public Array<TextureAtlas.AtlasRegion> commonBtnNextPage;
    public Array<TextureAtlas.AtlasRegion> commonBtnPrevPage;
    public TextureAtlas.AtlasRegion matchFlagEn;
    public TextureAtlas.AtlasRegion matchFlagEs;
    public TextureAtlas.AtlasRegion matchFlagPt;
    public TextureAtlas.AtlasRegion matchFlagFr;
    public TextureAtlas.AtlasRegion matchFlagGe;
    public TextureAtlas.AtlasRegion matchBigStar;

    public TextureAtlas.AtlasRegion splashAnimLine;
    public TextureAtlas.AtlasRegion splashAnimBall;

    public TextureAtlas.AtlasRegion matchSmallStar;

    public Array<TextureAtlas.AtlasRegion> matchletters;
    public TextureAtlas.AtlasRegion matchSelectLetter;
    public TextureAtlas.AtlasRegion matchBoardBkg;
    public TextureAtlas.AtlasRegion matchBannerBkg;

    public Array<TextureAtlas.AtlasRegion> matchBtnBack;
    public Array<TextureAtlas.AtlasRegion> matchBtnExit;
    public Array<TextureAtlas.AtlasRegion> matchBtnContinue;
    public TextureAtlas.AtlasRegion matchStarShine;
    public TextureAtlas.AtlasRegion matchTouchFinger;

    public TextureAtlas.AtlasRegion matchTutorialScore;
    public TextureAtlas.AtlasRegion matchTutorialWords;

    /**
     * Private so that callers reach it only through getMatchBackground, which picks one entry at
     * random.
     */
    private Array<TextureAtlas.AtlasRegion> matchBackground;

    public TextureAtlas.AtlasRegion matchScorePanelBkg;

    public TextureAtlas.AtlasRegion matchAnimFoundWordBkg;

    /**
     * Each atlas owns the Textures behind its regions, so disposing an atlas leaves any region
     * taken from it pointing at released GPU memory.
     */
    private TextureAtlas splashTexAtlas;
    private TextureAtlas matchHudTexAtlas;
    private TextureAtlas commonTexAtlas;
    private TextureAtlas commonLangTexAtlas;
    private TextureAtlas matchLettersTexAtlas;
    private TextureAtlas mainMenuTexAtlas;
    private TextureAtlas selBoardTexAtlas;

    public BitmapFont fontRoboto;
    public BitmapFont fontKomikaTitle;
    public BitmapFont fontKomikaBig;
    public BitmapFont fontKomikaMatchEndNumber;

    public Array<TextureAtlas.AtlasRegion> dialogBtnYes;
    public Array<TextureAtlas.AtlasRegion> dialogBtnNo;

    public Array<TextureAtlas.AtlasRegion> commonBtnNext;
    public Array<TextureAtlas.AtlasRegion> commonBtnContinue;
    public Array<TextureAtlas.AtlasRegion> commonBtnDone;
    public Array<TextureAtlas.AtlasRegion> commonBtnPlay;
    public Array<TextureAtlas.AtlasRegion> commonBtnLogoutGPG;

    public Array<TextureAtlas.AtlasRegion> mainMenuTopBtnSound;
    public Array<TextureAtlas.AtlasRegion> mainMenuBtnLoginGPG;

    public TextureAtlas.AtlasRegion selBoardBkg;
    public Array<TextureAtlas.AtlasRegion> selBoardBtnHome;
    public TextureAtlas.AtlasRegion selBoardGuy;
    public Array<TextureAtlas.AtlasRegion> selBoardToastNew;
    public Array<TextureAtlas.AtlasRegion> selBoardToastPlayed;
    public TextureAtlas.AtlasRegion selBoardToastLocked;
    public Array<TextureAtlas.AtlasRegion> selBoardBtnPrevPag;
    public Array<TextureAtlas.AtlasRegion> selBoardBtnNextPag;

    public TextureAtlas.AtlasRegion selBoardTwoStars;
    public TextureAtlas.AtlasRegion selBoardOneStar;
    public TextureAtlas.AtlasRegion selBoardThreeStars;

    /**
     * Only stores the game reference; nothing is loaded until one of the load methods runs.
     */
    public FindwordsTextureManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;
    }

    /**
     * Has no null guard, so each call builds a fresh common atlas and a fresh set of four fonts
     * and reassigns the fields.
     */
    public void initializeTextures() {
        loadCommonTextures();
        loadFontTextures();
    }

    /**
     * Unlike the other screen loaders it has no null check; it is meant to be paired with
     * disposeSplashTexturesIfApplicable once the splash is done.
     */
    public void loadSplashTextures() {
        splashTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/splash.atlas"));
        for(Texture tex : splashTexAtlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        splashAnimBall = splashTexAtlas.findRegion("splashanimeball");
        splashAnimLine = splashTexAtlas.findRegion("splashanimeline");
    }

    /**
     * Can be called any number of times: the null check skips work after the first dispose, and
     * clearing the two regions stops later code from drawing from disposed textures.
     */
    public void disposeSplashTexturesIfApplicable() {
        if(splashTexAtlas != null) {
            splashTexAtlas.dispose();
            splashTexAtlas = null;
            splashAnimBall = null;
            splashAnimLine = null;
        }
    }

    /**
     * Both helpers return early once their atlas exists, so repeated calls before each match cost
     * only two null checks.
     */
    public void loadMatchTextures() {
        loadMatchHudTextures();
        loadMatchLettersTextures();
    }

    private void loadMatchLettersTextures() {
        if(matchLettersTexAtlas == null) {
            matchLettersTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/matchLetters.atlas"));
            for(Texture tex : matchLettersTexAtlas.getTextures()) {
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            // Every region named "letter" in index order; callers pick a letter by its position in
            // this array.
            matchletters = matchLettersTexAtlas.findRegions("letter");
        }
    }

    private void loadFontTextures() {

        // Each font pairs a .fnt glyph description with its page image; passing false keeps the
        // default y-up glyph orientation.
        fontRoboto = new BitmapFont(Gdx.files.internal("font/font_roboto.fnt"), Gdx.files.internal("font/font_roboto.png"), false);
        fontKomikaTitle = new BitmapFont(Gdx.files.internal("font/font_komika_title.fnt"), Gdx.files.internal("font/font_komika_title.png"), false);
        fontKomikaBig = new BitmapFont(Gdx.files.internal("font/font_komika_big.fnt"), Gdx.files.internal("font/font_komika_big.png"), false);
        fontKomikaMatchEndNumber = new BitmapFont(Gdx.files.internal("font/font_komika_matchend_number.fnt"), Gdx.files.internal("font/font_komika_matchend_number.png"), false);

        // Linear filtering smooths glyphs when text is drawn at a scale other than the font's
        // native size.
        fontRoboto.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontKomikaTitle.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontKomikaBig.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontKomikaMatchEndNumber.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Pulls each glyph's right and bottom texture coordinates inward by 0.001 in normalized units.
     * On a 1024-pixel-wide page that is about 1.02 pixels, so sampling stops just short of the
     * neighbouring glyph. glyphs is indexed by page, and both empty pages and absent glyphs are
     * null, hence the two checks.
     */
    @SuppressWarnings("unused")
    private void fixFontGlyphsForArtifacts(BitmapFont fontToFix) {
        for(BitmapFont.Glyph[] glyphArrayTmp : fontToFix.getData().glyphs) {
            if(glyphArrayTmp != null) {
                for(BitmapFont.Glyph glyph : glyphArrayTmp) {
                    if(glyph != null) {
                        glyph.u2 -= 0.001F;
                        glyph.v2 -= 0.001F;
                    }
                }
            }
        }
    }

    private void loadCommonTextures() {
        commonTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/common.atlas"));
        for(Texture tex : commonTexAtlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // findRegion returns null for a name missing from the atlas, so a misspelt region name
        // only shows up when the field is first drawn.
        commonBkg = commonTexAtlas.findRegion("commonbkg");
        commonStar = commonTexAtlas.findRegion("commonstarbig");
        commonToastBkg = commonTexAtlas.findRegion("commontoastbkg");
        commonLogo = commonTexAtlas.findRegion("gamelogo");
        commonBtnNextPage = commonTexAtlas.findRegions("commonbtnnext");
        commonBtnPrevPage = commonTexAtlas.findRegions("commonbtnprev");
        commonWhiteBkg = commonTexAtlas.findRegion("commonwhitebkg");
        dialogBtnOk = commonTexAtlas.findRegions("dialogbtnok");
        commonToastGuy = commonTexAtlas.findRegion("commontoastguy");
    }

    /**
     * The atlas reference is never cleared, so this block runs at most once per manager.
     */
    private void loadMatchHudTextures() {
        if(matchHudTexAtlas == null) {

            matchHudTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/matchHud.atlas"));
            for(Texture tex : matchHudTexAtlas.getTextures()) {
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            matchSelectLetter = matchHudTexAtlas.findRegion("matchselectletter");
            matchBoardBkg = matchHudTexAtlas.findRegion("matchboardbkg");
            matchBannerBkg = matchHudTexAtlas.findRegion("bkgbottombannerwhiterect");
            matchBtnBack = matchHudTexAtlas.findRegions("matchbtnback");

            // These five flags are the only regions getLanguageTexture can return. The "ge" region
            // name serves the DE language.
            matchFlagEn = matchHudTexAtlas.findRegion("en_matchflag");
            matchFlagEs = matchHudTexAtlas.findRegion("es_matchflag");
            matchFlagPt = matchHudTexAtlas.findRegion("pt_matchflag");
            matchFlagFr = matchHudTexAtlas.findRegion("fr_matchflag");
            matchFlagGe = matchHudTexAtlas.findRegion("ge_matchflag");

            matchBtnExit = matchHudTexAtlas.findRegions("matchexitbtn");
            matchBtnContinue = matchHudTexAtlas.findRegions("matchcontinuebtn");
            matchStarShine = matchHudTexAtlas.findRegion("matchstarshine");
            matchTouchFinger = matchHudTexAtlas.findRegion("matchtouchfinger");

            matchTutorialScore = matchHudTexAtlas.findRegion("matchtutorialscore");
            matchTutorialWords = matchHudTexAtlas.findRegion("matchtutorialwords");

            // Collects every "matchbkg" region; their count sets the range of the random pick in
            // getMatchBackground.
            matchBackground = matchHudTexAtlas.findRegions("matchbkg");
            matchScorePanelBkg = matchHudTexAtlas.findRegion("matchscorepanelbkg");
            matchSmallStar = matchHudTexAtlas.findRegion("matchsmallstar");
            matchAnimFoundWordBkg = matchHudTexAtlas.findRegion("matchanimfoundwordbkg");

            matchEndLeftStar = matchHudTexAtlas.findRegion("matchendleftstar");
            matchEndCenterStar = matchHudTexAtlas.findRegion("matchendcenterstar");
            matchEndRightStar = matchHudTexAtlas.findRegion("matchendrightstar");
            matchBigStar = matchHudTexAtlas.findRegion("matchbigstar");
        }
    }

    /**
     * Loaded once and kept, like the match atlases, so returning to the menu does not reload the
     * files.
     */
    public void loadMainMenuTextures() {
        if(mainMenuTexAtlas == null) {

            mainMenuTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/mainmenu.atlas"));
            for(Texture tex : mainMenuTexAtlas.getTextures()) {
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            mainMenuTopBtnSound = mainMenuTexAtlas.findRegions("mainmenubtnsound");
            mainMenuBtnLoginGPG = mainMenuTexAtlas.findRegions("btnlogingpg");
        }
    }

    /**
     * Only FLAG is handled, and textureIndex plays no part. For example, (DE, FLAG) returns
     * matchFlagGe. (EN, any other type) matches no case, falls through the remaining language
     * checks and ends in the log and null. A FLAG request made before loadMatchTextures returns
     * the still-null field without logging.
     */
    public TextureAtlas.AtlasRegion getLanguageTexture(FindwordsLanguageType lang, FindwordsTranslatableTextureType textureType, int textureIndex) {
        if(lang == FindwordsLanguageType.EN) {
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (textureType) {
                case FLAG:
                    return matchFlagEn;
            }
        }

        if(lang == FindwordsLanguageType.PT) {
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (textureType) {
                case FLAG:
                    return matchFlagPt;
            }
        }

        if(lang == FindwordsLanguageType.ES) {
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (textureType) {
                case FLAG:
                    return matchFlagEs;
            }
        }

        if(lang == FindwordsLanguageType.FR) {
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (textureType) {
                case FLAG:
                    return matchFlagFr;
            }
        }

        if(lang == FindwordsLanguageType.DE) {
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (textureType) {
                case FLAG:
                    return matchFlagGe;
            }
        }

        // Reached for any language/type pair without a case; the class name serves as the log tag.
        Gdx.app.log(getClass().getName(), "loadCommonTextures: ERROR - Lang / Tex not found: " + lang + "  /  " + textureType);
        return null;
    }

    /**
     * Guarded like the other screen loaders; the select-board regions stay cached for the
     * manager's lifetime.
     */
    public void loadSelBoardTextures() {
        if(selBoardTexAtlas == null) {
            selBoardTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/selectboard.atlas"));
            for(Texture tex : selBoardTexAtlas.getTextures()) {
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            selBoardBkg = selBoardTexAtlas.findRegion("seleboardbkg");
            selBoardBtnHome = selBoardTexAtlas.findRegions("selboardbtnhome");
            selBoardToastLocked = selBoardTexAtlas.findRegion("selboardlockedtoast");
            selBoardToastNew = selBoardTexAtlas.findRegions("selboardnewtoast");
            selBoardToastPlayed = selBoardTexAtlas.findRegions("selboardplayedtoast");

            selBoardOneStar = selBoardTexAtlas.findRegion("selboardonestar");
            selBoardTwoStars = selBoardTexAtlas.findRegion("selboardtwostar");
            selBoardThreeStars = selBoardTexAtlas.findRegion("selboardthreestar");

            selBoardBtnPrevPag = selBoardTexAtlas.findRegions("selboardprevpagbtn");
            selBoardBtnNextPag = selBoardTexAtlas.findRegions("selboardnextpagbtn");
            selBoardGuy = selBoardTexAtlas.findRegion("selboardguy");
        }
    }

    /**
     * Builds the path from the language; DE maps to the "common_ge" file. For example, PT yields
     * "gfx/packs/common_pt.atlas".
     */
    public void loadCommonLangTextures(FindwordsLanguageType lang) {
        // The previous language atlas is released before the new one loads. Regions taken from it
        // earlier become invalid, and the fields are reassigned from the new atlas below.
        if(commonLangTexAtlas != null) { disposeCommonLangTextures(); }

        String fileName="gfx/packs/";
        if(lang == FindwordsLanguageType.EN) { fileName += "common_en.atlas"; }
        if(lang == FindwordsLanguageType.PT) { fileName += "common_pt.atlas"; }
        if(lang == FindwordsLanguageType.ES) { fileName += "common_es.atlas"; }
        if(lang == FindwordsLanguageType.FR) { fileName += "common_fr.atlas"; }
        if(lang == FindwordsLanguageType.DE) { fileName += "common_ge.atlas"; }

        commonLangTexAtlas = new TextureAtlas(Gdx.files.internal(fileName));

        for(Texture tex : commonLangTexAtlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // The new language's regions replace the old ones; the two dialog arrays were nulled by
        // the dispose above, and the five button arrays are simply overwritten.
        dialogBtnYes = commonLangTexAtlas.findRegions("dialogbtnyes");
        dialogBtnNo = commonLangTexAtlas.findRegions("dialogbtnno");

        commonBtnNext = commonLangTexAtlas.findRegions("commonnextbtn");
        commonBtnContinue = commonLangTexAtlas.findRegions("commoncontinuebtn");
        commonBtnDone = commonLangTexAtlas.findRegions("commondonebtn");
        commonBtnPlay = commonLangTexAtlas.findRegions("commonplaybtn");
        commonBtnLogoutGPG = commonLangTexAtlas.findRegions("btnlogoutgpg");
    }

    /**
     * Nulls only the two dialog arrays; the common button arrays keep their references until the
     * next load reassigns them.
     */
    private void disposeCommonLangTextures() {
        if(commonLangTexAtlas != null) {
            commonLangTexAtlas.dispose();
            commonLangTexAtlas = null;

            dialogBtnYes = null;
            dialogBtnNo = null;
        }
    }

    /**
     * A new Random seeded with the current millisecond is built on each call, so two calls in the
     * same millisecond return the same background. With three "matchbkg" regions, nextInt(3)
     * yields 0, 1 or 2. loadMatchTextures must have run, and the array must be non-empty, because
     * nextInt(0) throws IllegalArgumentException.
     */
    @SuppressWarnings("MagicConstant")
    public TextureAtlas.AtlasRegion getMatchBackground() {
        Random rand = new Random(System.currentTimeMillis());
        int bkgNum = matchBackground.size;
        return matchBackground.get(rand.nextInt(bkgNum));
    }
}
