/*
 * Builds and drives the modal panel shown when a match ends. The panel holds a full-screen
 * backdrop, exit, continue and next buttons, the board number, a title, stat lines and a
 * three-part star display. The constructor lays everything out once from the screen size and
 * screenSizeFactor, then leaves the panel hidden. showMatchEndPanel fills in the time, score,
 * found-word count and stars from the game's current match, shows the panel and, after a short
 * delay, offers a rating prompt or an interstitial. The setVisible override reports each show or
 * hide to the parent screen; continue reopens the finished match, while exit and next hand control
 * to interMatchManager.
 */
package com.altarex.findwords.screen.match;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsMatchEndInfoType;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.util.FindwordsUtil;

public class FindwordsHudPanelMatchEnd extends Group {

    /**
     * Scale applied, times screenSizeFactor, to the title and the four stat labels; e.g. at a
     * factor of 2 they render at 1.5.
     */
    private static final float DEFAULT_SCORES_WORD_SCALE = 0.75f;

    protected final FindwordsGame findwordsGame;
    protected final FindwordsScreenMatch parentScreenMatch;

    private Image fullScreenDarkBkg;
    private Button exitBtn, continueBtn, nextBtn;

    /**
     * The first three carry only their caption until updatePanelInfo appends the value, while
     * boardTotalWords gets its count once in the constructor.
     */
    private Label lastMatchTime, lastMatchScore, lastMatchFoundWords, boardTotalWords;
    /**
     * Lit star pieces drawn over black copies of the same textures; starOne is shown from the
     * start, the other two start hidden.
     */
    private Image starOne, starTwo, starThree;

    public FindwordsHudPanelMatchEnd(final FindwordsGame findwordsGameParam, final FindwordsScreenMatch findwordsScreenMatch) {

        findwordsGame = findwordsGameParam;
        parentScreenMatch = findwordsScreenMatch;

        // The panel covers the whole screen from the origin, and every child position below is
        // derived from this size.
        setSize(findwordsScreenMatch.getScreenWidth(), findwordsScreenMatch.getScreenHeight());
        setPosition(0, 0);

        float screenSizeFactor = findwordsScreenMatch.screenSizeFactor;

        // The backdrop is 110% of the screen and offset by -5% on each axis so it overhangs every
        // edge; e.g. a 1080x1920 screen gives 1188x2112 at (-54, -96).
        fullScreenDarkBkg = new Image(findwordsGameParam.texManager.commonWhiteBkg);
        fullScreenDarkBkg.setColor(new Color(0x292729FF));
        fullScreenDarkBkg.setSize(1.1f * parentScreenMatch.getScreenWidth(), 1.1f * parentScreenMatch.getScreenHeight());
        fullScreenDarkBkg.setPosition(-0.05f * parentScreenMatch.getScreenWidth(), -0.05f * parentScreenMatch.getScreenHeight());
        // A touchable backdrop is hit before anything behind the panel, so taps on empty parts of
        // the panel do not reach those actors.
        fullScreenDarkBkg.setTouchable(Touchable.enabled);
        addActor(fullScreenDarkBkg);

        // The first region is the button's up state, the second its pressed state.
        exitBtn = new Button(new TextureRegionDrawable(findwordsGameParam.texManager.matchBtnExit.get(0)), new TextureRegionDrawable(findwordsGameParam.texManager.matchBtnExit.get(1)));
        exitBtn.setSize(100 * screenSizeFactor, 100 * screenSizeFactor);
        // Exit sits in the top-right corner; continue mirrors it in the top-left at the same size.
        exitBtn.setPosition(getWidth() - exitBtn.getWidth(), getHeight() - exitBtn.getHeight());
        exitBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                findwordsGame.soundManager.playButtonSound();
                findwordsGame.interMatchManager.exitCurrentMatch();
            }
        });
        addActor(exitBtn);

        continueBtn = new Button(new TextureRegionDrawable(findwordsGameParam.texManager.matchBtnContinue.get(0)), new TextureRegionDrawable(findwordsGameParam.texManager.matchBtnContinue.get(1)));
        continueBtn.setSize(exitBtn.getWidth(), exitBtn.getHeight());
        continueBtn.setPosition(0, getHeight() - continueBtn.getHeight());
        continueBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {

                // Reports a continue event for the board's difficulty; any other difficulty value
                // sends nothing, but the rest of the handler still runs.
                switch (findwordsGame.currentMatch.boardRawData.diffType) {
                    case EASY:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.CONTINUED_FINISHED_MATCH_EASY);
                        break;
                    case MEDIUM:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.CONTINUED_FINISHED_MATCH_MEDIUM);
                        break;
                    case HARD:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.CONTINUED_FINISHED_MATCH_HARD);
                        break;
                    default:
                        break;
                }

                findwordsGame.soundManager.playButtonSound();
                // Hiding goes through the setVisible override, so the parent screen is told the
                // modal is gone.
                setVisible(false);
                // Flags and triggers a word-count label update on the parent screen as play
                // resumes.
                parentScreenMatch.updateWordCountPending = true;
                parentScreenMatch.updateWordCountLabel(true);

                // Clearing the finished state and its recorded time and score lets the same board
                // be played on.
                findwordsGame.currentMatch.finished = false;
                findwordsGame.currentMatch.finishedTimeSeconds = 0;
                findwordsGame.currentMatch.finishedScore = 0;

                // Clearing this flag re-enables touchDown and touchUp in
                // FindwordsMatchGameInputHandler, which ignore touches while it is set.
                findwordsGame.currentMatch.isAnimatingMatchEnd = false;
            }
        });
        addActor(continueBtn);

        nextBtn = new Button(new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnNext.get(0)), new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnNext.get(1)));
        // A fixed 168.3x88 design size scaled by screenSizeFactor, centred horizontally with its
        // bottom at 45% of the panel height; the title, level number and stars stack above it and
        // the stat lines below it.
        nextBtn.setSize(168.3f * parentScreenMatch.screenSizeFactor, 88f * parentScreenMatch.screenSizeFactor);
        nextBtn.setPosition((getWidth() - nextBtn.getWidth()) / 2f, getHeight() * 0.45f);
        nextBtn.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                findwordsGame.soundManager.playButtonSound();
                findwordsGame.interMatchManager.startMatchOnNextBoard();
            }
        });
        addActor(nextBtn);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(findwordsGameParam.texManager.fontKomikaTitle, Color.WHITE);
        // Markup is switched on in the font data so the colour tags appended to the stat texts
        // recolour the values; this changes the font object itself, so other labels using these
        // fonts parse markup too.
        titleLabelStyle.font.getData().markupEnabled = true;
        Label.LabelStyle titleBigLabelStyle = new Label.LabelStyle(findwordsGameParam.texManager.fontKomikaBig, Color.WHITE);
        titleBigLabelStyle.font.getData().markupEnabled = true;

        Label congratsLabel = new Label(findwordsGameParam.translationManager.getMatchEndScreenTitle(), titleBigLabelStyle);
        congratsLabel.setFontScale(DEFAULT_SCORES_WORD_SCALE * findwordsScreenMatch.screenSizeFactor);
        congratsLabel.setAlignment(Align.center);
        congratsLabel.setSize(getWidth() / 2f, 50 * screenSizeFactor);
        // The title sits 10 scaled units above the next button.
        congratsLabel.setPosition((getWidth() - congratsLabel.getWidth()) / 2f, nextBtn.getTop() + 10 * screenSizeFactor);
        addActor(congratsLabel);

        Label.LabelStyle matchEndLevelNumberLabelStyle = new Label.LabelStyle(findwordsGameParam.texManager.fontKomikaMatchEndNumber, Color.WHITE);
        // Shows the current board's number, read once at construction.
        Label levelLabel = new Label(String.valueOf(findwordsGameParam.currentMatch.boardRawData.boardNum), matchEndLevelNumberLabelStyle);
        levelLabel.setFontScale(1f * findwordsScreenMatch.screenSizeFactor);
        levelLabel.setAlignment(Align.center);
        // Centred using the label's own width, since no explicit size is set, and placed 10 scaled
        // units above the title.
        levelLabel.setPosition((getWidth() - levelLabel.getWidth()) / 2f, congratsLabel.getTop() + 10 * screenSizeFactor);
        addActor(levelLabel);

        lastMatchTime = new Label(findwordsGameParam.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.GAME_TIME), titleLabelStyle);
        lastMatchTime.setFontScale(DEFAULT_SCORES_WORD_SCALE * screenSizeFactor);
        lastMatchTime.setAlignment(Align.center);
        lastMatchTime.setSize(getWidth() / 3f, 20 * screenSizeFactor);
        // The first stat line sits 18% of the panel height below the next button's bottom; each
        // following line steps down by its 20-unit height plus a 10-unit gap, e.g. 30 units per
        // line at factor 1.
        lastMatchTime.setPosition((getWidth() - lastMatchTime.getWidth()) / 2f, nextBtn.getY() - getHeight() * 0.18f);
        addActor(lastMatchTime);

        lastMatchScore = new Label(findwordsGameParam.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.GAME_SCORE), titleLabelStyle);
        lastMatchScore.setFontScale(DEFAULT_SCORES_WORD_SCALE * screenSizeFactor);
        lastMatchScore.setAlignment(Align.center);
        lastMatchScore.setSize(getWidth() / 3f, 20 * screenSizeFactor);
        lastMatchScore.setPosition(lastMatchTime.getX(), lastMatchTime.getY() - lastMatchScore.getHeight() - 10 * screenSizeFactor);
        addActor(lastMatchScore);

        lastMatchFoundWords = new Label(findwordsGameParam.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.WORDS_FOUND), titleLabelStyle);
        lastMatchFoundWords.setFontScale(DEFAULT_SCORES_WORD_SCALE * screenSizeFactor);
        lastMatchFoundWords.setAlignment(Align.center);
        lastMatchFoundWords.setSize(getWidth() / 3f, 20 * screenSizeFactor);
        lastMatchFoundWords.setPosition(lastMatchScore.getX(), lastMatchScore.getY() - lastMatchFoundWords.getHeight() - 10 * screenSizeFactor);
        addActor(lastMatchFoundWords);

        // Unlike the other stat lines, the total is appended here, so it reflects the board that
        // is current when the panel is built; the markup tag colours the number.
        boardTotalWords = new Label(findwordsGameParam.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.WORDS_IN_BOARD) + "[#9DBC53]" + findwordsGameParam.currentMatch.boardRawData.totalWordCount, titleLabelStyle);
        boardTotalWords.setFontScale(DEFAULT_SCORES_WORD_SCALE * screenSizeFactor);
        boardTotalWords.setAlignment(Align.center);
        boardTotalWords.setSize(getWidth() / 3f, 20 * screenSizeFactor);
        boardTotalWords.setPosition(lastMatchFoundWords.getX(), lastMatchFoundWords.getY() - boardTotalWords.getHeight() - 10 * screenSizeFactor);
        addActor(boardTotalWords);

        // Black copies of the left, centre and right star textures, all in one rectangle above the
        // level number, form the unlit background that the lit stars are drawn over.
        Image darkStarOne = new Image(findwordsGameParam.texManager.matchEndLeftStar);
        darkStarOne.setSize(175 * screenSizeFactor, 80 * screenSizeFactor);
        darkStarOne.setPosition((getWidth() - darkStarOne.getWidth()) / 2f, levelLabel.getTop());
        darkStarOne.setColor(Color.BLACK);
        addActor(darkStarOne);

        Image darkStarTwo = new Image(findwordsGameParam.texManager.matchEndCenterStar);
        darkStarTwo.setSize(darkStarOne.getWidth(), darkStarOne.getHeight());
        darkStarTwo.setPosition(darkStarOne.getX(), darkStarOne.getY());
        darkStarTwo.setColor(Color.BLACK);
        addActor(darkStarTwo);

        Image darkStarThree = new Image(findwordsGameParam.texManager.matchEndRightStar);
        darkStarThree.setSize(darkStarOne.getWidth(), darkStarOne.getHeight());
        darkStarThree.setPosition(darkStarOne.getX(), darkStarOne.getY());
        darkStarThree.setColor(Color.BLACK);
        addActor(darkStarThree);

        // The lit pieces share the dark stars' rectangle and are added after them so they draw on
        // top.
        starOne = new Image(findwordsGameParam.texManager.matchEndLeftStar);
        starOne.setSize(darkStarOne.getWidth(), darkStarOne.getHeight());
        starOne.setPosition(darkStarOne.getX(), darkStarOne.getY());
        addActor(starOne);

        starTwo = new Image(findwordsGameParam.texManager.matchEndCenterStar);
        starTwo.setSize(starOne.getWidth(), starOne.getHeight());
        starTwo.setPosition(darkStarOne.getX(), darkStarOne.getY());
        starTwo.setVisible(false);
        addActor(starTwo);

        starThree = new Image(findwordsGameParam.texManager.matchEndRightStar);
        starThree.setSize(starOne.getWidth(), starOne.getHeight());
        starThree.setPosition(darkStarOne.getX(), darkStarOne.getY());
        starThree.setVisible(false);
        addActor(starThree);

        // The panel starts hidden; this call already reaches parentScreenMatch through the
        // override, which is why that field is assigned first.
        setVisible(false);
    }

    /**
     * Rewrites each stat label as caption, colour tag and value, formatting the seconds through
     * FindwordsUtil.formatTime. It then lights stars by count: 1 or less leaves only starOne lit,
     * 2 adds the centre piece, and 3 or more lights all three.
     */
    private void updatePanelInfo(final int currentTimeSecs, final int currentScore, final int currentFoundWords, final int starsCount) {
        lastMatchTime.setText(findwordsGame.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.GAME_TIME) + "[#9DBC53]" + FindwordsUtil.formatTime(currentTimeSecs));
        lastMatchScore.setText(findwordsGame.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.GAME_SCORE) + "[#9DBC53]" + currentScore);
        lastMatchFoundWords.setText(findwordsGame.translationManager.getMatchEndInfoText(FindwordsMatchEndInfoType.WORDS_FOUND) + "[#9DBC53]" + currentFoundWords);

        if (starsCount >= 2) {
            starTwo.setVisible(true);
        }

        if (starsCount >= 3) {
            starThree.setVisible(true);
        }
    }

    /**
     * The rating prompt takes precedence; the interstitial is requested only when
     * askForRatingIfApplicable returns false.
     */
    private void showInterstitialOrRateGameIfApplicable() {
        if (!parentScreenMatch.askForRatingIfApplicable()) {
            findwordsGame.adsManager.showInterstitialIfApplicable();
        }
    }

    /**
     * Notifies the parent screen after the state has changed, on every show or hide, including the
     * constructor's initial hide and the continue button.
     */
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        parentScreenMatch.onModalPanelVisibilityChanged();
    }

    /**
     * The caller supplies the elapsed seconds, while score, found words and stars are read from
     * currentMatch, which must be non-null here.
     */
    public void showMatchEndPanel(final int currentTimeSecs) {
        updatePanelInfo(currentTimeSecs, findwordsGame.currentMatch.totalScore, findwordsGame.currentMatch.foundWordsCount, findwordsGame.currentMatch.finishedStars);
        setVisible(true);
        // The rating or ad check runs 0.04 s later as an action on this group, so it happens only
        // when the stage acts on the panel, after it has been shown.
        addAction(Actions.delay(0.04f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showInterstitialOrRateGameIfApplicable();
            }
        })));
    }
}
