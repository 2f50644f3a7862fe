/*
 * Draws one board tile on the board-selection page as a scene2d group: a locked image, a "new"
 * button and a "played" button stacked at the same size, a centred board-number label, and three
 * star-rating images placed above the tile. updateToastInfo works out the board number from the
 * tile's slot and the selected page. It then reads stored progress for that board and the one
 * before it, and chooses which layers are visible. Clicking either button stores the board as the
 * game's destination. animateBoardStars and animateNewBoard run fade sequences for a board that
 * was just reached, keep isAnimating set while they run, and report completion to the selection
 * screen through changeAnimationState.
 */
package com.altarex.findwords.screen.selboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicHeaderRawData;
import com.altarex.findwords.screen.FindwordsBaseScreen;
import com.altarex.findwords.screen.FindwordsScreenSelectBoard;
import com.altarex.findwords.util.FindwordsConfigDebug;

public class FindwordsBoardToast extends Group {

    private final FindwordsGame findwordsGame;
    private final FindwordsScreenSelectBoard boardScreen;
    /**
     * Set to true when an animation starts and cleared by that animation's last step, so the
     * screen can read it to tell whether this tile is still mid-animation.
     */
    public boolean isAnimating = false;

    /**
     * One-based board number, assigned by updateToastInfo and read by the click listeners when a
     * click happens, so clicks follow the latest update.
     */
    public int boardId;

    /**
     * Zero-based slot of this tile within a page; it is combined with the page number to give
     * boardId.
     */
    private final int toastIndexInPage;
    public final float toastWidth;
    public final float toastHeight;
    /**
     * Length in seconds of every star fade step; it also sets the spacing between the steps of
     * animateBoardStars.
     */
    private float alphaDuration = .4f;

    private Image bkgImageLocked;
    private Button bkgImageNew;
    private Button bkgImagePlayed;
    private final Label.LabelStyle boardNumLabelStyle;
    private Label boardNumLabel;
    private Image boardStarOneIcon;
    private Image boardStarTwoIcon;
    private Image boardStarThreeIcon;

    /**
     * Cached results of the last updateToastInfo that reached the flag computation;
     * animateBoardStars and isFinished read them, so an update must run before either.
     */
    private boolean boardWasFinishedVal;
    private boolean boardHasOngoingMatchVal;
    private boolean boardHasTwoStarsScore;
    private boolean boardHasThreeStarsScore;

    private final Vector2 starOneCoordsVec = new Vector2();

    public FindwordsBoardToast(FindwordsGame findwordsGameParam, FindwordsScreenSelectBoard boardScreenParam, final float screenSizeFactor, final int toastIndexInPage, final float toastWidth) {
        this.findwordsGame = findwordsGameParam;
        this.boardScreen = boardScreenParam;

        this.toastIndexInPage = toastIndexInPage;
        this.toastWidth = toastWidth;

        // Width-to-height ratio of the current screen, which picks the tile's proportions: a
        // 1080x1920 screen gives 0.5625, below .68, so a 200-wide tile is 144 high; a 0.75 ratio
        // gives .65 instead, or 130 high.
        float screenWidthFactor = ((FindwordsBaseScreen) this.findwordsGame.getScreen()).getScreenWidth() / ((FindwordsBaseScreen) this.findwordsGame.getScreen()).getScreenHeight();
        if (screenWidthFactor >= .68f) {
            toastHeight = .65f * toastWidth;
        } else {
            toastHeight = .72f * toastWidth;
        }

        final FindwordsBoardDynamicHeaderRawData dynBoardHeader = findwordsGame.databaseManager.getDynBoardHeaderBySeqNum(boardId, findwordsGame.selectedDiffType, findwordsGame.selectedLangType);
        // Only the ongoing-match flag is taken from this lookup, and updateToastInfo computes it
        // again.
        boardHasOngoingMatchVal = dynBoardHeader.currentMatchSecondsPlayed > 0;

        setSize(this.toastWidth, this.toastHeight);

        Label.LabelStyle boardNumUnlockedLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, new Color(0x7E4F44FF));

        // FRAME NO. 1: LOCKED, ONLY THE LOCK
        bkgImageLocked = new Image(findwordsGameParam.texManager.selBoardToastLocked);
        // All three background layers share the group's size and position, so the tile's state is
        // chosen just by toggling which one is visible.
        bkgImageLocked.setSize(this.toastWidth, this.toastHeight);
        bkgImageLocked.setVisible(false);
        addActor(bkgImageLocked);

        // FRAME NO. 2: unlocked, no game history, surprise !!
        bkgImageNew = new Button(new Image(findwordsGameParam.texManager.selBoardToastNew.get(0)).getDrawable(), new Image(findwordsGameParam.texManager.selBoardToastNew.get(1)).getDrawable());
        bkgImageNew.setSize(this.toastWidth, this.toastHeight);
        bkgImageNew.setVisible(false);
        // Ignored while an ad is in the foreground; otherwise it plays the select sound, sets this
        // board as the destination and sets pendingStarNextMatch.
        bkgImageNew.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!findwordsGame.runtimeManager.isAdRunningOnForeground()) {
                    findwordsGame.soundManager.playSelectBoardSound();
                    findwordsGame.guyBoardNumDestination = boardId;
                    findwordsGame.pendingStarNextMatch = true;
                }

            }
        });
        addActor(bkgImageNew);

        // FRAME NO. 3: unlocked, played before, there is an ongoing match
        bkgImagePlayed = new Button(new Image(findwordsGameParam.texManager.selBoardToastPlayed.get(0)).getDrawable(), new Image(findwordsGameParam.texManager.selBoardToastPlayed.get(1)).getDrawable());
        bkgImagePlayed.setSize(this.toastWidth, this.toastHeight);
        bkgImagePlayed.setVisible(false);
        // Same click behaviour as the "new" button, so both unlocked states lead into the same
        // selection path.
        bkgImagePlayed.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!findwordsGame.runtimeManager.isAdRunningOnForeground()) {
                    findwordsGame.soundManager.playSelectBoardSound();
                    findwordsGame.guyBoardNumDestination = boardId;
                    findwordsGame.pendingStarNextMatch = true;
                }

            }
        });
        addActor(bkgImagePlayed);


        boardNumLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, Color.WHITE);

        boardNumLabel = new Label("", boardNumLabelStyle);
        // The label is added after the buttons and sits on top of them, so it is made untouchable
        // to let taps reach the button underneath.
        boardNumLabel.setTouchable(Touchable.disabled);
        boardNumLabel.setFontScale(1f * screenSizeFactor);
        boardNumLabel.setAlignment(Align.center,Align.center);
        boardNumLabel.setSize(getWidth(), getHeight());
        // Nudges the centred number left by 2% of the width and up by 7% of the height; on a
        // 200x130 tile that is x -4 and y 9.1.
        boardNumLabel.setPosition(-getWidth() * .02f, getHeight() * .07f);
        boardNumLabel.setVisible(false);
        addActor(boardNumLabel);

        boardStarOneIcon = new Image(findwordsGame.texManager.selBoardOneStar);
        boardStarOneIcon.setTouchable(Touchable.disabled);
        boardStarOneIcon.setSize(22.1f * screenSizeFactor, 21.25f * screenSizeFactor);
        // Centred horizontally, and placed above the tile's top edge (y beyond the height), so the
        // stars sit outside the group's own bounds.
        boardStarOneIcon.setPosition((getWidth() - boardStarOneIcon.getWidth()) / 2f, getHeight() * 1.10f);
        boardStarOneIcon.setVisible(false);
        addActor(boardStarOneIcon);

        boardStarTwoIcon = new Image(findwordsGame.texManager.selBoardTwoStars);
        boardStarTwoIcon.setTouchable(Touchable.disabled);
        boardStarTwoIcon.setSize(49.3f * screenSizeFactor, 22.1f * screenSizeFactor);
        boardStarTwoIcon.setPosition((getWidth() - boardStarTwoIcon.getWidth()) / 2f, getHeight() * 1.09f);
        boardStarTwoIcon.setVisible(false);
        addActor(boardStarTwoIcon);

        boardStarThreeIcon = new Image(findwordsGame.texManager.selBoardThreeStars);
        boardStarThreeIcon.setTouchable(Touchable.disabled);
        boardStarThreeIcon.setSize(69.7f * screenSizeFactor, 31.45f * screenSizeFactor);
        // The three-star image is taller than the others, so its bottom is set exactly at the
        // tile's top edge rather than slightly above it.
        boardStarThreeIcon.setPosition((getWidth() - boardStarThreeIcon.getWidth()) / 2f, getHeight() * 1.00f);
        boardStarThreeIcon.setVisible(false);
        addActor(boardStarThreeIcon);
    }

    public void updateToastInfo(final float screenSizeFactor) {
        // Thirteen tiles per page: slot 4 on page 2 gives 4 + 1 + 2 * 13 = 31.
        boardId = toastIndexInPage + 1 + (findwordsGame.selectedBoardPageNumber * 13);
        final int previusBoardId = boardId - 1;

        final FindwordsBoardDynamicHeaderRawData dynBoardHeader = findwordsGame.databaseManager.getDynBoardHeaderBySeqNum(
                boardId, findwordsGame.selectedDiffType, findwordsGame.selectedLangType);

        // DONT SHOW BOARDS THAT YOU CANT PLAY
        if (dynBoardHeader == null || boardId > findwordsGame.selectedModeCountOfBoards) {
            setVisible(false);
            return;
        }

        // Debug print mode for the first three boards ignores stored progress: boards 1 and 2 show
        // as played with three stars, board 3 as new, and no flags are recomputed.
        if (FindwordsConfigDebug.is_DEBUG_FORCE_SEL_BOARD_PRINT_MODE() && boardId < 4) {
            if (boardId < 3) {
                bkgImageLocked.setVisible(false);
                bkgImageNew.setVisible(false);
                bkgImagePlayed.setVisible(true);
                boardNumLabel.setVisible(true);
                boardStarThreeIcon.setVisible(true);
                boardStarTwoIcon.setVisible(false);
                boardStarOneIcon.setVisible(false);
            }

            if (boardId == 3) {
                bkgImageLocked.setVisible(false);
                bkgImageNew.setVisible(true);
                bkgImagePlayed.setVisible(false);
                boardNumLabel.setVisible(true);
                boardStarThreeIcon.setVisible(false);
                boardStarTwoIcon.setVisible(false);
                boardStarOneIcon.setVisible(false);
            }

            boardNumLabel.setText("" + boardId);
        } else {
            // LOCK BOARDS WHOSE PREVIOUS BOARD IS NOT FINISHED YET
            if (previusBoardId > 0) {
                FindwordsBoardDynamicHeaderRawData previusBoardHeader = findwordsGame.databaseManager.getDynBoardHeaderBySeqNum(
                        previusBoardId, findwordsGame.selectedDiffType, findwordsGame.selectedLangType);

                // A best score of zero or below on the previous board locks this one; locking
                // hides only the backgrounds and the number, and the star icons are still decided
                // below from this board's own score.
                if (previusBoardHeader.bestScore <= 0) {
                    bkgImageLocked.setVisible(true);
                    bkgImageNew.setVisible(false);
                    bkgImagePlayed.setVisible(false);
                    boardNumLabel.setVisible(false);
                } else {
                    // SHOW UNLOCKED IMG BKG DEPENDING ON WHETHER OR NOT THE BOARD HAS AN ONGOING MATCH
                    if (dynBoardHeader.currentMatchSecondsPlayed > 0) {
                        bkgImageLocked.setVisible(false);
                        bkgImageNew.setVisible(false);
                        bkgImagePlayed.setVisible(true);
                        boardNumLabel.setVisible(true);
                    } else {
                        // When the game's recentlyFinishedBoardNums equals this board and no match
                        // is ongoing, the lock stays on and the number stays hidden so that
                        // animateNewBoard can fade the new image in over it.
                        bkgImageLocked.setVisible(findwordsGame.recentlyFinishedBoardNums == boardId);  //image with LOCK should display before the surprise is revealed
                        bkgImageNew.setVisible(findwordsGame.recentlyFinishedBoardNums != boardId);     //unlocked image unless the board is about to be revealed
                        bkgImagePlayed.setVisible(false);
                        boardNumLabel.setVisible(findwordsGame.recentlyFinishedBoardNums != boardId);   //hide board number until revealed
                    }
                }
            } else {
                // Same choice as the unlocked case above, used for board 1, which needs no
                // previous-board check.
                if (dynBoardHeader.currentMatchSecondsPlayed > 0) {
                    bkgImageLocked.setVisible(false);
                    bkgImageNew.setVisible(false);
                    bkgImagePlayed.setVisible(true);
                    boardNumLabel.setVisible(true);
                } else {
                    bkgImageLocked.setVisible(findwordsGame.recentlyFinishedBoardNums == boardId);  //image with LOCK should display before the surprise is revealed
                    bkgImageNew.setVisible(findwordsGame.recentlyFinishedBoardNums != boardId);     //unlocked image unless the board is about to be revealed
                    bkgImagePlayed.setVisible(false);
                    boardNumLabel.setVisible(findwordsGame.recentlyFinishedBoardNums != boardId);   //hide board number until revealed
                }
            }

            // BOARD IS VALID
            setVisible(true);

            // BOARD FINISHED BEFORE OR FINISHES NOW
            boardWasFinishedVal = dynBoardHeader.foundWordCount >= findwordsGame.selectedDiffType.wordsToFind;
            boardHasOngoingMatchVal = dynBoardHeader.currentMatchSecondsPlayed > 0;
            boardHasTwoStarsScore = dynBoardHeader.bestScore >= findwordsGame.selectedDiffType.twoStarsScore;
            boardHasThreeStarsScore = dynBoardHeader.bestScore >= findwordsGame.selectedDiffType.threeStarsScore;

            boardNumLabel.setText("" + boardId);

            // STARS OF A RECENTLY FINISHED BOARD ARE SHOWN BY THE ANIMATION
            if (findwordsGame.recentlyFinishedBoardNums != boardId) {
                // An earlier star animation may have left these faded out
                boardStarOneIcon.setColor(Color.WHITE);
                boardStarTwoIcon.setColor(Color.WHITE);
                // BOARD HAS THREE STARS SCORE
                boardStarThreeIcon.setVisible(boardHasThreeStarsScore);
                // BOARD HAS TWO STARS
                // SHOW TWO STARS, UNLESS THREE ARE SHOWN
                boardStarTwoIcon.setVisible(boardHasTwoStarsScore && !boardStarThreeIcon.isVisible());
                // BOARD HAS ONE STAR
                // SHOW ONE STAR, HIDE THREE and 2
                boardStarOneIcon.setVisible(boardWasFinishedVal && !boardStarTwoIcon.isVisible() && !boardStarThreeIcon.isVisible());
            }
        }
    }


    public void animateBoardStars() {
        // Runs only for a finished board that is the one recorded in recentlyFinishedBoardNums;
        // any other tile returns at once and never sets isAnimating.
        if (!boardWasFinishedVal || findwordsGame.recentlyFinishedBoardNums != boardId) {
            return;
        }

        isAnimating = true;

        // With alphaDuration 0.4 and three stars: star one fades in from 0.2 to 0.6 s, star two
        // from 1.0 to 1.4, star three from 1.8 to 2.2, and cleanup runs at 2.2. With two stars,
        // starThreeDelay stays 0 and cleanup runs at 1.4. With one star both delays are 0 and
        // cleanup runs at 0.6, when star one's fade ends.
        float starTwoDelay = 0f;
        float starThreeDelay = 0f;

        if (boardHasThreeStarsScore) {
            starTwoDelay = alphaDuration;
            starThreeDelay = alphaDuration;
        } else if (boardHasTwoStarsScore) {
            starTwoDelay = alphaDuration;
        }

        addAction(Actions.sequence(
                Actions.delay(.2f),
                // FADE IN icon one
                Actions.run(new Runnable() {
                    public void run() {
                        if (boardWasFinishedVal) {
                            // Alpha is set to zero before the image is made visible, so it does
                            // not flash at full opacity before the fade starts.
                            boardStarOneIcon.setColor(1, 1, 1, 0);
                            boardStarOneIcon.setVisible(true);
                            boardStarOneIcon.addAction(Actions.alpha(1, alphaDuration));
                        }
                    }
                }),
                // FADE OUT icon one ,FADE IN two
                Actions.delay(alphaDuration),
                Actions.run(new Runnable() {
                    public void run() {
                        if (boardHasTwoStarsScore) {
                            boardStarOneIcon.addAction(Actions.alpha(0, alphaDuration));
                            boardStarTwoIcon.setColor(1, 1, 1, 0);
                            boardStarTwoIcon.setVisible(true);
                            // Star two waits one fade length, so star one has fully faded out
                            // before star two fades in and the two never overlap.
                            boardStarTwoIcon.addAction(Actions.sequence(
                                    Actions.delay(alphaDuration),
                                    Actions.alpha(1, alphaDuration)
                            ));
                        }
                    }
                }),
                // FADE OUT icon two ,FADE IN three
                Actions.delay(starTwoDelay * 2f),
                Actions.run(new Runnable() {
                    public void run() {
                        if (boardHasThreeStarsScore) {
                            boardStarTwoIcon.addAction(Actions.alpha(0, alphaDuration));
                            boardStarThreeIcon.setColor(1, 1, 1, 0);
                            boardStarThreeIcon.setVisible(true);
                            boardStarThreeIcon.addAction(Actions.sequence(Actions.delay(alphaDuration), Actions.alpha(1, alphaDuration)));
                        }
                    }
                }),
                // wait until animation is complete, cleanup animation blocker
                Actions.delay(starThreeDelay * 2f),
                Actions.run(new Runnable() {
                    public void run() {
                        // Resetting recentlyFinishedBoardNums to -1, which no slot + 1 + page * 13
                        // board number matches for non-negative slot and page, makes later updates
                        // show stars statically and keeps the animation from replaying.
                        isAnimating = false;
                        boardScreen.changeAnimationState();
                        findwordsGame.recentlyFinishedBoardNums = -1;
                    }
                })
        ));
    }
    /**
     * Runs without any state check: the new button fades in over the lock, which is drawn beneath
     * it. At 0.8 s (0.2 wait, 0.4 fade, 0.2 wait) the number appears, the lock is hidden and the
     * screen is notified.
     */
    public void animateNewBoard() {
        isAnimating = true;
        bkgImageNew.setColor(1, 1, 1, 0);
        bkgImageNew.setVisible(true);

        bkgImageNew.addAction(Actions.sequence(
               // seconds to wait
                Actions.delay(.2f),
                //fade in over this many seconds
                Actions.alpha(1, .4f),
                //seconds to wait
                Actions.delay(.2f),
                Actions.run(new Runnable() {
                    public void run() {
                        boardNumLabel.setVisible(true);
                        bkgImageLocked.setVisible(false);
                        isAnimating = false;
                        boardScreen.changeAnimationState();
                    }
                })
        ));
    }
    /**
     * Returns the flag from the last update that reached the flag computation, and false before
     * any such update.
     */
    public boolean isFinished(){
        return boardWasFinishedVal;
    }

}
