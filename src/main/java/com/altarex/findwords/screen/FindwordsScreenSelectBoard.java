/*
 * Shows the board selection screen: thirteen board tiles laid along a zigzag path, a player figure
 * on the last played board, page arrows, and a difficulty strip along the bottom. Board numbers
 * are 1-based, and page p holds boards p*13+1 to p*13+13; the position and animation methods
 * repeat this mapping. Each frame, renderInner draws the stages and runs a state machine. It
 * animates a newly unlocked board, walks the figure tile by tile to the game's destination board
 * (turning pages when it leaves the current one), animates stars, pauses, then starts the pending
 * match. Progress is shared through fields of the game object.
 */
package com.altarex.findwords.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.dialog.FindwordsDefaultDialog;
import com.altarex.findwords.screen.selboard.FindwordsBoardToast;

/**
 * showInner builds every actor. Tile contents and arrow visibility are set by
 * refreshAllToastsAndPrevNextButtons, which onScreenInitialized, the page handlers and the
 * page-crossing moves call.
 */
public class FindwordsScreenSelectBoard extends FindwordsBaseScreen {

    /**
     * One tile per slot on a page. The length 13 matches the 13 used in every board-number-to-page
     * calculation below, so they must change together.
     */
    private FindwordsBoardToast[] boardToasts = new FindwordsBoardToast[13];

    /**
     * The page arrows start hidden; refreshAllToastsAndPrevNextButtons decides when they show.
     */
    private Button btnPrevPage, btnNextPage;
    private Button btnPrevDiff, btnNextDiff;
    private Image selectDiffBkg;
    private Label selectDiffLabel;
    /**
     * Time of the last purchase refresh. Starting at 0 makes the first rendered frame trigger one.
     */
    private long lastRefreshPurchasesMs = 0;

    private Image guyImage;
    /**
     * Center x,y of each tile slot in stage units, filled in showInner before the tiles are
     * placed.
     */
    private float[][] toastsCenterPositions = new float[13][2];
    /**
     * Board number (1-based) the figure stands on, not a slot index. It may lie off the current
     * page, which parks the figure off screen.
     */
    private int guyBoardNumPos = 0;
    /**
     * True while a move action runs. It blocks further moves and the page and difficulty buttons.
     */
    private boolean isGuyMoving = false;

    /* internal enums */
    public enum FindwordsAnimationStateType {
        /**
         * changeAnimationState steps through these constants in declaration order, so reordering
         * them changes the animation sequence.
         */
        NOT_STARTED,
        ANIMATING_NEW_BOARD, /* animates the newly unlocked board */
        ANIMATING_MOVING_GUY, /* moves guy to match starting position */
        ANIMATING_STARS, /* stars of the recently finished board */
        ANIMATING_DELAY, /* small delay before finishing */
        FINISHED
    }

    /* last animation state change variables */
    private FindwordsAnimationStateType animationState = FindwordsAnimationStateType.FINISHED;
    /**
     * The state starts at FINISHED, so nothing animates until startAnimationIfNeeded sees pending
     * work. The timestamp is set only by changeAnimationState and read by delayAnimationIfNeeded.
     */
    private long lastAnimationStateChangeMs = 0;


    public FindwordsScreenSelectBoard(FindwordsGame findwordsGame) {
        super(findwordsGame, FindwordsScreenType.SELECT_BOARD);
    }

    /**
     * Builds the screen in a fixed order: tiles must be placed before the figure, whose size and
     * position come from them, and the difficulty label must exist before updateSelectedDifficulty
     * writes to it.
     */
    @Override
    public void showInner() {
        //free banner space
        findwordsGame.adsManager.hideBanner();

        //input
        InputMultiplexer multiplexer = new InputMultiplexer();
        // The multiplexer offers each event to its processors in this order and stops at the first
        // that handles it, so the back key is seen before either stage.
        multiplexer.addProcessor(findwordsGame.backKeyHandler);
        multiplexer.addProcessor(mainStage);
        multiplexer.addProcessor(messageStage);
        Gdx.input.setInputProcessor(multiplexer);

        /* load textures */
        findwordsGame.texManager.loadSelBoardTextures();

        /* initialize dictionary if not already */
        if (findwordsGame.dawgManager.isDictionaryEmpty() || findwordsGame.dawgManager.loadedLanguageType != findwordsGame.selectedLangType) {
            // Reloads the dictionary when it is empty or was loaded for a language other than the
            // selected one.
            findwordsGame.dawgManager.initializeDictionary(findwordsGame.selectedLangType);
        }

        /* bkg */
        Image backgroundImage = new Image(findwordsGame.texManager.selBoardBkg);
        // The background is stretched over the whole screen; every tile position below is a
        // fraction of its size.
        backgroundImage.setSize(getScreenWidth(), getScreenHeight());
        backgroundImage.setPosition(0, 0);
        mainStage.addActor(backgroundImage);

        //toast positions
        float startCol = backgroundImage.getX() + (backgroundImage.getWidth() * 0.146f);
        // Five columns 18% of the width apart, starting at 14.6%, give centers at 14.6, 32.6,
        // 50.6, 68.6 and 86.6 percent of the width.
        float incrementCol = backgroundImage.getWidth() * 0.18f;
        float toastCol1 = startCol;
        float toastCol2 = startCol + incrementCol;
        float toastCol3 = startCol + (incrementCol * 2);
        float toastCol4 = startCol + (incrementCol * 3);
        float toastCol5 = startCol + (incrementCol * 4);

        float startLine = backgroundImage.getY() + (backgroundImage.getHeight() * 0.134f);
        // Each slot is one row of 6.25% of the height above the previous one, so slot 0 sits at
        // 13.4% and slot 12 at 13.4 + 12 * 6.25 = 88.4%.
        float incrementLine = backgroundImage.getHeight() * 0.0625f;
        // Slots zigzag through columns 4, 5, 4, 3, 2, 1, 2, 3, 4, 5, 4, 3, 2 going up the screen,
        // so consecutive boards sit on neighbouring columns.
        toastsCenterPositions[0][0] = toastCol4;
        toastsCenterPositions[0][1] = startLine;

        toastsCenterPositions[1][0] = toastCol5;
        toastsCenterPositions[1][1] = startLine + incrementLine;

        toastsCenterPositions[2][0] = toastCol4;
        toastsCenterPositions[2][1] = startLine + incrementLine * 2;

        toastsCenterPositions[3][0] = toastCol3;
        toastsCenterPositions[3][1] = startLine + incrementLine * 3;

        toastsCenterPositions[4][0] = toastCol2;
        toastsCenterPositions[4][1] = startLine + incrementLine * 4;

        toastsCenterPositions[5][0] = toastCol1;
        toastsCenterPositions[5][1] = startLine + incrementLine * 5;

        toastsCenterPositions[6][0] = toastCol2;
        toastsCenterPositions[6][1] = startLine + incrementLine * 6;

        toastsCenterPositions[7][0] = toastCol3;
        toastsCenterPositions[7][1] = startLine + incrementLine * 7;

        toastsCenterPositions[8][0] = toastCol4;
        toastsCenterPositions[8][1] = startLine + incrementLine * 8;

        toastsCenterPositions[9][0] = toastCol5;
        toastsCenterPositions[9][1] = startLine + incrementLine * 9;

        toastsCenterPositions[10][0] = toastCol4;
        toastsCenterPositions[10][1] = startLine + incrementLine * 10;

        toastsCenterPositions[11][0] = toastCol3;
        toastsCenterPositions[11][1] = startLine + incrementLine * 11;

        toastsCenterPositions[12][0] = toastCol2;
        toastsCenterPositions[12][1] = startLine + incrementLine * 12;

        //update board variables
        findwordsGame.interMatchManager.updateBoardCountVars();

        /* toasts */
        for (int i = 0; i < boardToasts.length; i++) {
            // Each tile is built with its slot index and a width of 17% of the screen width.
            boardToasts[i] = new FindwordsBoardToast(findwordsGame, this, screenSizeFactor, i, getScreenWidth() * 0.17f);
            // Stored positions are centers, so half the tile size is subtracted to get the
            // lower-left corner that setPosition takes.
            boardToasts[i].setPosition(toastsCenterPositions[i][0] - (boardToasts[i].toastWidth / 2f), toastsCenterPositions[i][1] - (boardToasts[i].toastHeight / 2f));
            mainStage.addActor(boardToasts[i]);
        }

        /* player guy */
        guyBoardNumPos = findwordsGame.prefsManager.getLastPlayedBoard(findwordsGame.selectedLangType, findwordsGame.selectedDiffType);
        // Last played board for this language and difficulty, used as a board number rather than a
        // slot index.
        guyImage = new Image(findwordsGame.texManager.selBoardGuy);
        // Sized from the first tile: 96% of its width wide and 0.95 * 1.55 = 1.4725 tile widths
        // tall.
        guyImage.setSize(boardToasts[0].getWidth() * 0.96f, boardToasts[0].getWidth() * 0.95f * 1.55f);
        // Not touchable, so hits skip the figure and reach the actors beneath it.
        guyImage.setTouchable(Touchable.disabled);
        // Needs the tiles already positioned, since on-page positions are read from them.
        updateGuyPosition();
        mainStage.addActor(guyImage);

        Button btnReturnToMainMenu = new Button(new Image(findwordsGame.texManager.selBoardBtnHome.get(0)).getDrawable(),
                new Image(findwordsGame.texManager.selBoardBtnHome.get(1)).getDrawable());
        // A square of 92 units scaled by screenSizeFactor, pinned to the top-left corner.
        btnReturnToMainMenu.setSize(92 * screenSizeFactor, 92 * screenSizeFactor);
        btnReturnToMainMenu.setPosition(0, getScreenHeight() - btnReturnToMainMenu.getHeight());
        mainStage.addActor(btnReturnToMainMenu);
        btnReturnToMainMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps are ignored while an ad runs in the foreground.
                if (!findwordsGame.runtimeManager.isAdRunningOnForeground()) {
                    findwordsGame.soundManager.playButtonSound();
                    findwordsGame.setCurrentScreen(FindwordsScreenType.MAIN_MENU);
                }
            }
        });

		/* selection page buttons */
        btnPrevPage = new Button(new Image(findwordsGame.texManager.selBoardBtnPrevPag.get(0)).getDrawable(),
                                 new Image(findwordsGame.texManager.selBoardBtnPrevPag.get(1)).getDrawable());
        // Hidden until refreshAllToastsAndPrevNextButtons works out whether a neighbouring page
        // exists.
        btnPrevPage.setVisible(false);

        btnNextPage = new Button(new Image(findwordsGame.texManager.selBoardBtnNextPag.get(0)).getDrawable(),
                                 new Image(findwordsGame.texManager.selBoardBtnNextPag.get(1)).getDrawable());
        btnNextPage.setVisible(false);

        btnPrevPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Page turns are refused during ads, figure moves and any unfinished sequence,
                // since the animation steps compare board numbers against the current page.
                if (!findwordsGame.runtimeManager.isAdRunningOnForeground() && !isGuyMoving && animationState == FindwordsAnimationStateType.FINISHED) {
                    findwordsGame.soundManager.playButtonSound();
                    findwordsGame.interMatchManager.changeCurrentBoardPageNumber(false);
                    // After the stored page changes, the tiles, figure and arrows are refreshed
                    // together.
                    refreshAllToastsAndPrevNextButtons();
                }
            }
        });

        btnNextPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!findwordsGame.runtimeManager.isAdRunningOnForeground() && !isGuyMoving && animationState == FindwordsAnimationStateType.FINISHED) {
                    findwordsGame.soundManager.playButtonSound();
                    findwordsGame.interMatchManager.changeCurrentBoardPageNumber(true);
                    refreshAllToastsAndPrevNextButtons();
                }
            }
        });

        btnPrevPage.setSize(65 * screenSizeFactor, 65 * screenSizeFactor);
        // Arrows sit at 53% of the height, 3% in from each edge. The next arrow subtracts its own
        // width so that its right edge lands at 97%.
        btnPrevPage.setPosition(getScreenWidth() * 0.03f, getScreenHeight() * 0.53f);
        btnNextPage.setSize(btnPrevPage.getWidth(), btnPrevPage.getHeight());
        btnNextPage.setPosition(getScreenWidth() * 0.97f - btnNextPage.getWidth(), btnPrevPage.getY());
        mainStage.addActor(btnPrevPage);
        mainStage.addActor(btnNextPage);

        //difficulty selection boxes
        FindwordsDifficultyType lastSelectedDiff = findwordsGame.prefsManager.getLastSelectedDifficult(findwordsGame.selectedLangType);

        // selDiffBkg
        selectDiffBkg = new Image(findwordsGame.texManager.commonWhiteBkg);
        // The strip is 20 units wider than the screen and shifted left by 10, so it overhangs each
        // side by 10 scaled units. It is lowered by 2% of its height.
        selectDiffBkg.setSize(getScreenWidth() + (20 * screenSizeFactor), 70 * screenSizeFactor);
        selectDiffBkg.setPosition(-10 * screenSizeFactor, -selectDiffBkg.getHeight() * 0.02f);
        // Tints the white texture black at 80% opacity.
        selectDiffBkg.setColor(0, 0, 0, 0.8f);
        mainStage.addActor(selectDiffBkg);


        // selection prev difficulty button
        btnPrevDiff = new Button(new Image(findwordsGame.texManager.commonBtnPrevPage.get(0)).getDrawable(),
                                 new Image(findwordsGame.texManager.commonBtnPrevPage.get(1)).getDrawable());
        // Square buttons as tall as the strip, starting at the bottom-left corner.
        btnPrevDiff.setSize(selectDiffBkg.getHeight(), selectDiffBkg.getHeight());
        btnPrevDiff.setPosition(0, 0f);
        btnPrevDiff.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the page arrows, these buttons do not check for a foreground ad; they
                // wait only for the figure and the animation sequence.
                if (!isGuyMoving && animationState == FindwordsAnimationStateType.FINISHED) {
                    findwordsGame.soundManager.playSelectLangSound();
                    // Passing true asks getNextDiff for the previous difficulty.
                    updateSelectedDifficulty(getNextDiff(findwordsGame.selectedDiffType, true));
                }
            }
        });
        mainStage.addActor(btnPrevDiff);

        // selection next difficulty button
        btnNextDiff = new Button(new Image(findwordsGame.texManager.commonBtnNextPage.get(0)).getDrawable(),
                                 new Image(findwordsGame.texManager.commonBtnNextPage.get(1)).getDrawable());
        btnNextDiff.setSize(btnPrevDiff.getWidth(), btnPrevDiff.getHeight());
        btnNextDiff.setPosition(getScreenWidth() - btnNextDiff.getWidth(), btnPrevDiff.getY());
        btnNextDiff.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isGuyMoving && animationState == FindwordsAnimationStateType.FINISHED) {
                    findwordsGame.soundManager.playSelectLangSound();
                    updateSelectedDifficulty(getNextDiff(findwordsGame.selectedDiffType, false));
                }
            }
        });
        mainStage.addActor(btnNextDiff);

        // selection label
        Label.LabelStyle selectDiffLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, Color.WHITE);
        selectDiffLabel = new Label(" ", selectDiffLabelStyle);
        selectDiffLabel.setFontScale(0.95f * screenSizeFactor);
        selectDiffLabel.setWidth(btnNextDiff.getX() - btnPrevDiff.getRight());
        // The label spans the gap between the two buttons and is centered vertically in the strip
        // using its current height, then raised by 5% of the strip height.
        selectDiffLabel.setPosition(btnPrevDiff.getRight(), btnPrevDiff.getY() +
                (btnNextDiff.getHeight() - selectDiffLabel.getHeight()) / 2f + (selectDiffBkg.getHeight() * 0.05f));
        selectDiffLabel.setAlignment(Align.center);
        mainStage.addActor(selectDiffLabel);

        // Called with the stored difficulty, so the comparison inside finds no change and the
        // screen is not re-requested during its own setup. This call only sets selectedDiffType
        // and the label text.
        updateSelectedDifficulty(lastSelectedDiff);
        mainStage.setDebugAll(false);
    }

    /* applies the difficulty and reloads the screen when it changed */
    protected void updateSelectedDifficulty(FindwordsDifficultyType diffType) {
        // The game-wide selection and the label are set on every call, even when the stored value
        // already matches.
        findwordsGame.selectedDiffType = diffType;
        selectDiffLabel.setText(findwordsGame.translationManager.getDifficultyName(diffType));

        // Only a real change is persisted. The page for the new difficulty is then loaded, and
        // this screen type is requested again through setCurrentScreen.
        if (findwordsGame.prefsManager.getLastSelectedDifficult(findwordsGame.selectedLangType) != diffType) {
            findwordsGame.prefsManager.setLastSelectedDifficult(findwordsGame.selectedLangType, diffType);

            /* refresh Variables */
            findwordsGame.selectedBoardPageNumber = findwordsGame.prefsManager.getSelectionPageNumber(findwordsGame.selectedDiffType, findwordsGame.selectedLangType);

            //refresh
            findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
        }
    }

    @Override
    public void sendAnalyticsScreen() {
    }


    /* private methods */
    private FindwordsBoardToast getToastBySeqNum(int refBoardSeqNum) {
        // Linear search over the 13 tiles by boardId. Returns null when no tile holds that id.
        for (FindwordsBoardToast boardToast : boardToasts) {
            if (boardToast.boardId == refBoardSeqNum) {
                return boardToast;
            }
        }
        return null;
    }

    /**
     * Updates every tile for the current page, repositions the figure for that page and sets arrow
     * visibility.
     */
    private void refreshAllToastsAndPrevNextButtons() {
        for (FindwordsBoardToast toast : boardToasts) {
            toast.updateToastInfo(screenSizeFactor);
        }
        updateGuyPosition();
        btnPrevPage.setVisible(hasPrevPage());
        // The next arrow also requires the page's last tile to report finished, not just a later
        // page existing.
        btnNextPage.setVisible(hasNextPage() && boardToasts[boardToasts.length - 1].isFinished());
    }

    private boolean hasNextPage() {
        // Pages are 0-based. A next page exists while the current page is below
        // selectedModeMaxPageNumber, so that value is the highest reachable page.
        return findwordsGame.selectedBoardPageNumber < findwordsGame.selectedModeMaxPageNumber;
    }

    private boolean hasPrevPage() {
        return findwordsGame.selectedBoardPageNumber > 0;
    }


    /**
     * The rating prompt is tried first; the interstitial is requested only when
     * askForRatingIfApplicable returns false.
     */
    private void showInterstitialOrRateGameIfApplicable() {
        if (!askForRatingIfApplicable()) {
            findwordsGame.adsManager.showInterstitialIfApplicable();
        }
    }


    /* overrided methods */
    @Override
    public void renderInner(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mainStage.act(delta);
        mainStage.draw();

        // The state machine ticks after the main stage is drawn and before the message stage, so
        // dialogs draw on top of the board.
        tickUpdates(delta);

        messageStage.act(delta);
        messageStage.draw();

        // Throttled inside to once per 5 seconds.
        processPurchasesIfNeeded();
    }

    /* interMatchManager methods and animation methods */
    private void tickUpdates(float delta) {
        // Each step checks the state itself, so running all six in order lets one frame pass
        // through several states. Example: with a pending match, a negative finished count and the
        // figure at its destination, one frame goes NOT_STARTED to ANIMATING_DELAY. About 800 ms
        // later, delay reaches FINISHED and startMatchIfNeeded starts the match in that same
        // frame.
        startAnimationIfNeeded();
        showNewBoardIfNeeded();
        moveGuyIfNeeded();
        showBoardStarsIfNeeded();
        delayAnimationIfNeeded();
        startMatchIfNeeded();
    }

    @Override
    public void onScreenInitialized() {
        refreshAllToastsAndPrevNextButtons();

        // If the first slot's tile is hidden after the refresh, the stored page is treated as
        // having nothing to show, and the screen steps back one page and refreshes again.
        if (!boardToasts[0].isVisible()) {
            findwordsGame.interMatchManager.changeCurrentBoardPageNumber(false);
            refreshAllToastsAndPrevNextButtons();
        }
    }

    private void processPurchasesIfNeeded() {
        // Runs at most once every 5000 ms of wall-clock time, telling the purchase runtime that
        // purchases may be refreshed now.
        if (lastRefreshPurchasesMs + 5000 <= System.currentTimeMillis()) {
            lastRefreshPurchasesMs = System.currentTimeMillis();
            findwordsGame.runtimeManager.getIapRuntime().onPointThatCanRefreshPurchases();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only the main stage viewport is updated; true recenters its camera.
        mainStage.getViewport().update(width, height, true);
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
        // Only mainStage is disposed here.
        mainStage.dispose();
    }

    @Override
    public boolean onBackPressed() {
        // An open dialog is closed first; the screen is left only when there was none. Returning
        // true reports the key as handled either way.
        if (!closeShowingDialogfIfOpen()) {
            findwordsGame.setCurrentScreen(FindwordsScreenType.MAIN_MENU);
        }

        return true;
    }

    @Override
    public void onIapPurchaseUpdated() {
    }

    /**
     * Advances to the next constant and records the time. At FINISHED, the last constant, it does
     * nothing, so extra calls leave the state at FINISHED.
     */
    public void changeAnimationState() {
        if (animationState.ordinal() != (FindwordsAnimationStateType.values().length - 1)) {
            animationState = FindwordsAnimationStateType.values()[animationState.ordinal() + 1];
            lastAnimationStateChangeMs = System.currentTimeMillis();
        }
    }

    public void startAnimationState() {
        // Resets without stamping the time; the next tick advances it to ANIMATING_NEW_BOARD.
        animationState = FindwordsAnimationStateType.NOT_STARTED;
    }

    public void showDialog(FindwordsDefaultDialog dialogToShow) {
        // A new dialog is dropped, not queued, while another is still visible.
        if (currentShowingDialog == null || !currentShowingDialog.isVisible()) {
            currentShowingDialog = dialogToShow;
            currentShowingDialog.show(messageStage);
        }
    }

    /* subclasses can reuse stuff and just change the nextDiff */
    protected FindwordsDifficultyType getNextDiff(FindwordsDifficultyType currentDiff, boolean prevDiff) {
        // Delegates to the enum; true means the previous difficulty.
        return FindwordsDifficultyType.getNextValidDiff(currentDiff, prevDiff);
    }


    /* animation methods */
    private Vector3 getGuyPositionByBordNum(int boardNum) {
        // The z component says where the board lies relative to the current page: -1 before it, 1
        // after it, 0 on it. The x and y components are the figure's lower-left corner in stage
        // units.
        Vector3 guyPosition = new Vector3();
        // Example: on page 1 the range is 14 to 26, and board 20 maps to slot (20 - 1) % 13 = 6.
        int minPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 1;
        int maxPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 13;
        if (minPagBoardNum > boardNum) {
            // Boards on earlier pages park the figure below and left of the screen, 11% of the
            // width and 12% of the height out.
            guyPosition.set(-0.11f * getScreenWidth(), -0.12f * getScreenHeight(), -1);
        }
        else if (maxPagBoardNum < boardNum) {
            // Boards on later pages park it at the left end of the top edge.
            guyPosition.set(0, getScreenHeight(), 1);
        }
        else {
            int boardIdx = (boardNum - 1) % 13;
            // On-page, the figure shares the tile's left edge and stands 20% of the tile height
            // above its bottom.
            guyPosition.set(boardToasts[boardIdx].getX(),
                    boardToasts[boardIdx].getY() + (0.2f * boardToasts[boardIdx].getHeight()),
                    0);
        }
        return guyPosition;
    }

    private void updateGuyPosition() {
        Vector3 guyPosition = getGuyPositionByBordNum(guyBoardNumPos);
        guyImage.setPosition(guyPosition.x, guyPosition.y);
    }

    /**
     * Slides the figure to the next board over 0.5 s and flags it as moving. The board number
     * advances only when the move stays on this page.
     */
    public void moveGuyToNextPosition() {
        Vector3 nextPos = getGuyPositionByBordNum(guyBoardNumPos + 1);
        isGuyMoving = true;
        guyImage.addAction(Actions.sequence(Actions.moveTo(nextPos.x, nextPos.y, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Recomputed after the move with the board number and page still unchanged, so it
                // gives the same target as before.
                Vector3 nextPos = getGuyPositionByBordNum(guyBoardNumPos + 1);
                // Target past this page: the page turns forward and the sequence restarts at
                // ANIMATING_NEW_BOARD without advancing the board number. The refresh parks the
                // figure below-left, since its board now precedes the page, and the next move
                // walks it onto the first tile. Example: at board 13 on page 0, a move toward 14
                // flips to page 1.
                if (nextPos.z > 0) {
                    findwordsGame.interMatchManager.changeCurrentBoardPageNumber(true);
                    refreshAllToastsAndPrevNextButtons();
                    isGuyMoving = false;
                    animationState = FindwordsAnimationStateType.ANIMATING_NEW_BOARD;
                }
                else {
                    guyBoardNumPos++;
                    isGuyMoving = false;
                }
            }
        })));
    }

    public void moveGuyToPrevPosition() {
        Vector3 nextPos = getGuyPositionByBordNum(guyBoardNumPos - 1);
        isGuyMoving = true;
        guyImage.addAction(Actions.sequence(Actions.moveTo(nextPos.x, nextPos.y, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                Vector3 nextPos = getGuyPositionByBordNum(guyBoardNumPos - 1);
                // Target before this page: the page turns back, and the refresh parks the figure
                // on the top edge, since its board now follows the page.
                if (nextPos.z < 0) {
                    findwordsGame.interMatchManager.changeCurrentBoardPageNumber(false);
                    refreshAllToastsAndPrevNextButtons();
                    isGuyMoving = false;
                    animationState = FindwordsAnimationStateType.ANIMATING_NEW_BOARD;
                }
                else {
                    guyBoardNumPos--;
                    isGuyMoving = false;
                }
            }
        })));
    }

    public void moveGuyIfNeeded() {
        // Each call starts at most one step, and the next starts only after isGuyMoving clears, so
        // the figure walks board by board. Reaching the destination advances to ANIMATING_STARS.
        if (animationState == FindwordsAnimationStateType.ANIMATING_MOVING_GUY && !isGuyMoving) {
            if (guyBoardNumPos == findwordsGame.guyBoardNumDestination) {
                changeAnimationState();
            }
            else if (guyBoardNumPos < findwordsGame.guyBoardNumDestination) {
                moveGuyToNextPosition();
            }
            else {
                moveGuyToPrevPosition();
            }
        }
    }

    public void startMatchIfNeeded() {
        // Fires once, because the pending flag is cleared first; the board is saved as last played
        // before the match starts.
        if (animationState == FindwordsAnimationStateType.FINISHED && findwordsGame.pendingStarNextMatch &&
                guyBoardNumPos == findwordsGame.guyBoardNumDestination) {
            findwordsGame.pendingStarNextMatch = false;
            findwordsGame.prefsManager.setLastPlayedBoard(findwordsGame.selectedLangType, findwordsGame.selectedDiffType, guyBoardNumPos);
            findwordsGame.interMatchManager.startOrResumeMatch(true, guyBoardNumPos, findwordsGame.selectedDiffType, findwordsGame.selectedLangType);
        }
    }

    public void showBoardStarsIfNeeded() {
        if (animationState == FindwordsAnimationStateType.ANIMATING_STARS) {
            // A negative count means no finished board, so the stars step is skipped.
            if (findwordsGame.recentlyFinishedBoardNums < 0) {
                changeAnimationState();
            }
            else {
                int minPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 1;
                int maxPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 13;
                // Stars play only when the finished board is on the current page; otherwise the
                // step is skipped.
                if (minPagBoardNum <= findwordsGame.recentlyFinishedBoardNums && maxPagBoardNum >= findwordsGame.recentlyFinishedBoardNums) {
                    int boardIdx = (findwordsGame.recentlyFinishedBoardNums - 1) % 13;

                    // While the board is on this page, this method only starts the tile animation
                    // and never advances the state; the state moves on only through a
                    // changeAnimationState call made elsewhere.
                    if (!boardToasts[boardIdx].isAnimating) {
                        boardToasts[boardIdx].animateBoardStars();
                    }
                }
                else {
                    changeAnimationState();
                }
            }
        }
    }

    public void startAnimationIfNeeded() {
        if (animationState == FindwordsAnimationStateType.FINISHED &&
                (findwordsGame.pendingStarNextMatch || findwordsGame.recentlyFinishedBoardNums > 0)) {
            animationState = FindwordsAnimationStateType.NOT_STARTED;
        }

        if (animationState == FindwordsAnimationStateType.NOT_STARTED) {
            changeAnimationState();
        }
    }

    public void showNewBoardIfNeeded() {
        if (animationState == FindwordsAnimationStateType.ANIMATING_NEW_BOARD) {
            if (findwordsGame.recentlyFinishedBoardNums < 0) {
                changeAnimationState();
            }
            else {
                int minPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 1;
                int maxPagBoardNum = (findwordsGame.selectedBoardPageNumber * 13) + 13;
                // Targets the board after the finished one, whose slot is finished % 13. Finishing
                // board 13 on page 0 checks board 14, which is off this page, so the step is
                // skipped. A count of 0 passes the negative check and targets board 1.
                if (minPagBoardNum <= findwordsGame.recentlyFinishedBoardNums + 1 &&
                        maxPagBoardNum >= findwordsGame.recentlyFinishedBoardNums + 1) {
                    int boardIdx = (findwordsGame.recentlyFinishedBoardNums) % 13;

                    if (!boardToasts[boardIdx].isAnimating) {
                        boardToasts[boardIdx].animateNewBoard();
                    }
                }
                else {
                    changeAnimationState();
                }
            }
        }
    }

    public void delayAnimationIfNeeded() {
        if (animationState == FindwordsAnimationStateType.ANIMATING_DELAY) {
            // Advances once 800 ms have passed since the changeAnimationState call that entered
            // this state.
            if (lastAnimationStateChangeMs <= System.currentTimeMillis() - 800) {
                changeAnimationState();
            }
        }
    }

}
