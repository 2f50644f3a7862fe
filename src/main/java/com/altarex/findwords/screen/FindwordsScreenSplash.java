/*
 * Shows a splash screen whose loading indicator reveals one ball, one connecting line and one
 * highlighted character per step, spelling out a translated text, while the game's subsystems are
 * initialized in a runnable posted to the main thread. showInner builds the actors and sets two
 * wall-clock deadlines. Each renderInner frame advances the animation, starts loading once the
 * first deadline passes, and switches to the main menu only when loading has finished, the minimum
 * display time has passed and every character has been revealed. The animation and loading flags
 * are fields shared between frames and the posted runnable.
 */
package com.altarex.findwords.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsScreenType;

public class FindwordsScreenSplash extends FindwordsBaseScreen {

    /**
     * Wall-clock time after which loading starts; startLoadingStuff resets it to 0 so the check in
     * renderInner triggers once.
     */
    private long timeToStartLoadingMs;
    /**
     * Earliest wall-clock time the splash may leave; set back to 0 on switching so the main menu
     * is requested once.
     */
    private long minSplashEndMs = 0;
    private boolean finishedLoadingGame = false;

    private Image splashLoadAnim;
    private int animFrameCount = 0;
    private boolean endLoadAnimation = false;
    private Label[] loadingChars;
    private Image[] loadingLines;
    private Image[] loadingBalls;
    private long lastAnimeChangeMs = 0;
    private int animeIndex = 0;

    public FindwordsScreenSplash(FindwordsGame findwordsGameParam) {
        super(findwordsGameParam, FindwordsScreenType.SPLASH);
    }

    @Override
    public void showInner() {

        Gdx.input.setInputProcessor(mainStage);

        // The splash stays at least 1200 ms, and loading is deferred about 200 ms after the screen
        // is shown.
        minSplashEndMs = System.currentTimeMillis() + 1200;
        timeToStartLoadingMs = System.currentTimeMillis() + 200;
        finishedLoadingGame = false;

        //load and create common needed images
        findwordsGame.texManager.initializeTextures();
        findwordsGame.texManager.loadSplashTextures();

        Image backgroundImage = new Image(findwordsGame.texManager.commonBkg);
        backgroundImage.setSize(getScreenWidth(), getScreenHeight());
        backgroundImage.setPosition(0, 0);
        mainStage.addActor(backgroundImage);

        String loadingStr = findwordsGame.translationManager.getSplashAnimText(findwordsGame.prefsManager.getLastSelectedLanguage());
        float ballSize = 33.6f * screenSizeFactor;
        float ballDistance = ballSize / 3;
        float lineHeight = ballSize * 0.10f;

        // Centres the row of balls, e.g. 7 characters with factor 1 give ballSize 33.6 and
        // ballDistance 11.2, so the row is 7*33.6 + 6*11.2 = 302.4 wide.
        float startXPos = (getScreenWidth() - loadingStr.length() * ballSize - (loadingStr.length() - 1) * ballDistance) / 2;

        loadingChars = new Label[loadingStr.length()];
        loadingBalls = new Image[loadingStr.length()];
        // A text of n characters gives n balls and labels but n-1 lines, since each line joins two
        // neighbouring balls.
        loadingLines = new Image[loadingStr.length() - 1];

        Label.LabelStyle labelStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, Color.WHITE);

        int i;

        for (i = 0; i < loadingLines.length; i++) {

            loadingLines[i] = new Image(findwordsGame.texManager.splashAnimLine);
            loadingLines[i].setSize(ballSize + ballDistance, lineHeight);
            // Line i starts at the centre of ball i and spans ballSize+ballDistance, so it ends at
            // the centre of ball i+1; vertically it is centred on the ball row at 5% of screen
            // height.
            loadingLines[i].setPosition(ballSize / 2 + startXPos + i * (ballSize + ballDistance), getScreenHeight() * 0.05f + (ballSize - lineHeight) / 2);
            loadingLines[i].setVisible(false);
            mainStage.addActor(loadingLines[i]);
        }

        for (i = 0; i < loadingBalls.length; i++) {

            loadingBalls[i] = new Image(findwordsGame.texManager.splashAnimBall);
            loadingBalls[i].setSize(ballSize, ballSize);
            loadingBalls[i].setPosition(i * (ballSize + ballDistance) + startXPos, getScreenHeight() * 0.05f);
            loadingBalls[i].setVisible(false);
            mainStage.addActor(loadingBalls[i]);
        }


        // Labels are added after the balls so they draw on top; they start in the dim colour until
        // revealed.
        for (i = 0; i < loadingChars.length; i++) {

            loadingChars[i] = new Label(String.valueOf(loadingStr.toCharArray()[i]), labelStyle);
            loadingChars[i].setSize(ballSize, ballSize);
            loadingChars[i].setPosition(loadingBalls[i].getX(), loadingBalls[i].getY());
            loadingChars[i].setAlignment(Align.center);
            loadingChars[i].setFontScale(0.82f * screenSizeFactor);
            loadingChars[i].setColor(new Color(0x544e55ff));
            mainStage.addActor(loadingChars[i]);
        }

    }

    @Override
    public void sendAnalyticsScreen() {

    }

    @Override
    public void renderInner(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateSplashAnimeIfNeeded();

        mainStage.act(delta);
        mainStage.draw();

        // The deadline is cleared inside startLoadingStuff, so loading is posted only once per
        // show.
        if (timeToStartLoadingMs > 0 && timeToStartLoadingMs < System.currentTimeMillis()) startLoadingStuff();

        // All conditions must hold, so fast loading still waits for both the 1200 ms minimum and
        // the full reveal animation.
        if (finishedLoadingGame && minSplashEndMs > 0 && minSplashEndMs <= System.currentTimeMillis()&&endLoadAnimation) {
            minSplashEndMs = 0;
            findwordsGame.setCurrentScreen(FindwordsScreenType.MAIN_MENU);
        }
    }

    private void updateSplashAnimeIfNeeded() {

        // The first call only seeds the timer, so the first character appears after more than 150
        // ms.
        if (lastAnimeChangeMs == 0) lastAnimeChangeMs = System.currentTimeMillis();

        if (lastAnimeChangeMs + 150 < System.currentTimeMillis()) {

            // After the last character the index stays at the array length, so endLoadAnimation
            // stays true on later frames.
            if (animeIndex >= loadingChars.length) {
                endLoadAnimation=true;
            } else {

                // The line leading into ball i appears in the same step as ball i, so ball 0 has
                // no line.
                if (animeIndex - 1 >= 0) loadingLines[animeIndex - 1].setVisible(true);
                loadingBalls[animeIndex].setVisible(true);
                loadingChars[animeIndex].setColor(Color.WHITE);

                animeIndex++;
                lastAnimeChangeMs = System.currentTimeMillis();
            }

        }
    }

    /**
     * Returns all indicator actors to the hidden, dimmed state that showInner creates; animeIndex
     * is left as it is.
     */
    private void clearSplashAnime() {

        int i;
        for (i = 0; i < loadingLines.length; i++) loadingLines[i].setVisible(false);
        for (i = 0; i < loadingBalls.length; i++) loadingBalls[i].setVisible(false);
        for (i = 0; i < loadingChars.length; i++) loadingChars[i].setColor(new Color(0x544e55ff));
    }

    @Override
    public void onIapPurchaseUpdated() {

    }

    @Override
    public void onScreenInitialized() {

    }

    private void startLoadingStuff() {

        // Cleared before posting so following frames do not post the runnable again.
        timeToStartLoadingMs = 0;

        findwordsGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {

                findwordsGame.databaseManager.openDatabasesAndInitializeIfNeeded();
	            findwordsGame.adsManager.initializeAds();
                findwordsGame.runtimeManager.getIapRuntime().initialize(findwordsGame);
                findwordsGame.texManager.initializeTextures();

                findwordsGame.soundManager.initializeSounds();

                // Set only after every initializer above has returned, which is what renderInner
                // waits for.
                finishedLoadingGame = true;
            }
        });

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

        mainStage.dispose();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
