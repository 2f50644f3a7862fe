/*
 * Runs the in-match tutorial: a dark full-screen message panel with translated title and text,
 * overlays for some steps, and an animated finger tracing a fixed five-cell word on the letter
 * grid. The current step lives in tutorialState; each setter and nextTutotialState changes it and
 * then calls updateActorsVisibility, which shows or hides the finger and the two buttons. The
 * buttons and the finger are added to the parent screen's stages, while the panel, labels and
 * popup images are never added to a stage and are drawn by hand in drawInfoPanel. isToucheble and
 * isValidTutorialSelection let callers gate grid input by step, and populateTutorialWordSelection
 * must run after the grid letters are placed, because both the highlights and the finger path are
 * read from their positions.
 */
package com.altarex.findwords.screen.match;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsMatchTutorialStateType;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.util.FindwordsUtil;

public class FindwordsMatchTutorialHandler {

	public FindwordsMatchTutorialStateType tutorialState = FindwordsMatchTutorialStateType.INITIAL_PANEL;
	/**
	 * Five {row, column} index pairs into parentScreenMatch.worldLetters, in the order the
	 * tutorial word is traced; the same order drives the highlight sprites, the finger path and
	 * the prefix check in isValidTutorialSelection.
	 */
	public Integer[][] selectionPosition = {{3, 1} , {3, 2} , {2, 3} , {2, 4} , {1, 4}};
	private Image tutorialMessagePanel;
	private Label tutorialMessageTitle;
	private Label tutorialMessageText;
	private Button tutorialContinueBtn;
	private Button tutorialDoneBtn;
	private Image scoreBoardImg;
	private Label tutorialScoreLabel;
	private Label tutorialWordsLabel;
	/**
	 * Filled only by populateTutorialWordSelection; until then all five entries are null, so
	 * animateTouchFinger must not run before it.
	 */
	public Sprite[] tutorialWordSelection;
	public Image touchFinger;
	private Label tutorialScoreTitleLabel;
	private Label tutorialWordsTitleLabel;
	private Label tutorialWordPanelLabel;
	private Image foundWordsArrow;
	protected final FindwordsGame findwordsGame;
	protected final FindwordsScreenMatch parentScreenMatch;
	
	
	public FindwordsMatchTutorialHandler (final FindwordsGame findwordsGameParam, FindwordsScreenMatch findwordsScreenMatch) {
		findwordsGame = findwordsGameParam;
		parentScreenMatch = findwordsScreenMatch;
		
		//the touch finger
		touchFinger = new Image(findwordsGameParam.texManager.matchTouchFinger);
		touchFinger.setSize(64 * parentScreenMatch.screenSizeFactor, 64 * parentScreenMatch.screenSizeFactor);
		touchFinger.setVisible(false);
		// The finger is added to endStarStage so the stage acts on and draws it; it starts hidden
		// and is shown only during SHOWING_WORD_TO_SELECT.
		parentScreenMatch.endStarStage.addActor(touchFinger);
		
		//tutorial word positions
		tutorialWordSelection = new Sprite[5];
		
		//Tutorial message panel
		tutorialMessagePanel = new Image(findwordsGameParam.texManager.commonWhiteBkg);
		tutorialMessagePanel.setColor(new Color(0x292729ff));
		// The panel is 20 * screenSizeFactor larger than the screen in each dimension and shifted
		// by -10 * screenSizeFactor, leaving a margin on every side; with factor 1 on an 800x480
		// screen it is 820x500 at (-10, -10).
		tutorialMessagePanel.setSize(
				findwordsScreenMatch.getScreenWidth() + 20 * parentScreenMatch.screenSizeFactor, 
				findwordsScreenMatch.getScreenHeight() + 20 * parentScreenMatch.screenSizeFactor);
		tutorialMessagePanel.setPosition(0 - 10 * parentScreenMatch.screenSizeFactor, 0 - 10 * parentScreenMatch.screenSizeFactor);
		
		LabelStyle titleStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaBig, new Color(0xffcc00ff));
		tutorialMessageTitle = new Label("", titleStyle);
		tutorialMessageTitle.setSize(tutorialMessagePanel.getWidth(), tutorialMessagePanel.getHeight() * 0.2f);
		// The title band is 20% of the panel height and starts at 62% of it; the body text hangs
		// below the title, overlapping it by 10 * screenSizeFactor, and is centered horizontally
		// at 73% of the panel width.
		tutorialMessageTitle.setPosition(tutorialMessagePanel.getX(), tutorialMessagePanel.getY() + tutorialMessagePanel.getHeight() * 0.62f);
		tutorialMessageTitle.setAlignment(Align.center);
		tutorialMessageTitle.setFontScale(0.65f * parentScreenMatch.screenSizeFactor);
		
		LabelStyle textStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, Color.WHITE);
		tutorialMessageText = new Label("", textStyle);
		tutorialMessageText.setSize(tutorialMessagePanel.getWidth() * 0.73f, tutorialMessagePanel.getHeight() * 0.3f);
		tutorialMessageText.setPosition((findwordsScreenMatch.getScreenWidth() - tutorialMessageText.getWidth()) / 2, 
				tutorialMessageTitle.getY() - tutorialMessageText.getHeight() + (10 * parentScreenMatch.screenSizeFactor));
		tutorialMessageText.setAlignment(Align.top);
		tutorialMessageText.setWrap(true);
		tutorialMessageText.setFontScale(0.85f * parentScreenMatch.screenSizeFactor);
		
		tutorialContinueBtn = new Button( new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnContinue.get(0)), new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnContinue.get(1)));
		tutorialContinueBtn.setSize(153 * parentScreenMatch.screenSizeFactor, 80 * parentScreenMatch.screenSizeFactor);
		// The continue button sits at 24% of the panel height; the done button below reuses its
		// size and position, so only one of the two should be visible at a time.
		tutorialContinueBtn.setPosition((findwordsScreenMatch.getScreenWidth() - tutorialContinueBtn.getWidth()) / 2, tutorialMessagePanel.getHeight() * 0.24f);
		tutorialContinueBtn.setVisible(false);
		// Clicking continue plays the button sound and advances to the next declared state
		// constant, so the order of the enum constants defines the order of the tutorial steps.
		tutorialContinueBtn.addListener(new ClickListener() { 
			@Override 
			public void clicked(InputEvent event, float x, float y) { 
				findwordsGame.soundManager.playButtonSound();
				nextTutotialState();
			} 
		});
		parentScreenMatch.messageStage.addActor(tutorialContinueBtn);
		
		tutorialDoneBtn = new Button( new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnDone.get(0)), new TextureRegionDrawable(findwordsGameParam.texManager.commonBtnDone.get(1)));
		tutorialDoneBtn.setSize(tutorialContinueBtn.getWidth(), tutorialContinueBtn.getHeight());
		tutorialDoneBtn.setPosition(tutorialContinueBtn.getX(), tutorialContinueBtn.getY());
		tutorialDoneBtn.setVisible(false);
		// The done button also just advances by ordinal; it is shown only in FINAL_MESSAGE_PANEL,
		// so the step it reaches is whichever constant is declared after that one.
		tutorialDoneBtn.addListener(new ClickListener() { 
			@Override 
			public void clicked(InputEvent event, float x, float y) { 
				findwordsGame.soundManager.playButtonSound();
				nextTutotialState();
			} 
		});
		parentScreenMatch.messageStage.addActor(tutorialDoneBtn);
		
		// tutorial popups
		scoreBoardImg = new Image(findwordsGameParam.texManager.matchTutorialScore);
		scoreBoardImg.setSize(200 * parentScreenMatch.screenSizeFactor, 208 * parentScreenMatch.screenSizeFactor);
		// The score popup image is anchored to the parent's top score panel, shifted left by 10%
		// of its own width and down by 51% of its height.
		scoreBoardImg.setPosition(parentScreenMatch.topScorePanelBkg.getX() - scoreBoardImg.getWidth() * 0.1f, 
				parentScreenMatch.topScorePanelBkg.getY() - scoreBoardImg.getHeight() * 0.51f);
		
		LabelStyle scoreTitleLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, Color.WHITE);
		LabelStyle scoreLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, new Color(0x9dbc53ff));
		
		// Each of these four labels copies the text, size, position and font scale of the matching
		// label on the parent screen, so it sits exactly over the original and stays readable
		// above the dark panel.
		tutorialScoreTitleLabel = new Label(parentScreenMatch.topScoreTitleLabel.getText(), scoreTitleLabelStyle);
		tutorialScoreTitleLabel.setSize(parentScreenMatch.topScoreTitleLabel.getWidth(), parentScreenMatch.topScoreTitleLabel.getHeight());
		tutorialScoreTitleLabel.setAlignment(Align.left);
		tutorialScoreTitleLabel.setPosition(parentScreenMatch.topScoreTitleLabel.getX(), parentScreenMatch.topScoreTitleLabel.getY());
		tutorialScoreTitleLabel.setFontScale(parentScreenMatch.topScoreTitleLabel.getFontScaleX());
		
		tutorialScoreLabel = new Label(parentScreenMatch.topScoreLabel.getText(), scoreLabelStyle);
		tutorialScoreLabel.setSize(parentScreenMatch.topScoreLabel.getWidth(), parentScreenMatch.topScoreLabel.getHeight());
		tutorialScoreLabel.setAlignment(Align.left);
		tutorialScoreLabel.setPosition(parentScreenMatch.topScoreLabel.getX(), parentScreenMatch.topScoreLabel.getY());
		tutorialScoreLabel.setFontScale(parentScreenMatch.topScoreLabel.getFontScaleX());
		
		tutorialWordsTitleLabel = new Label(parentScreenMatch.topWordCountTitleLabel.getText(), scoreTitleLabelStyle);
		tutorialWordsTitleLabel.setSize(parentScreenMatch.topWordCountTitleLabel.getWidth(), parentScreenMatch.topWordCountTitleLabel.getHeight());
		tutorialWordsTitleLabel.setAlignment(Align.left);
		tutorialWordsTitleLabel.setPosition(parentScreenMatch.topWordCountTitleLabel.getX(), parentScreenMatch.topWordCountTitleLabel.getY());
		tutorialWordsTitleLabel.setFontScale(parentScreenMatch.topWordCountTitleLabel.getFontScaleX());
		
		tutorialWordsLabel = new Label(parentScreenMatch.topWordCountLabel.getText(), scoreLabelStyle);
		tutorialWordsLabel.setSize(parentScreenMatch.topWordCountLabel.getWidth(), parentScreenMatch.topWordCountLabel.getHeight());
		tutorialWordsLabel.setAlignment(Align.left);
		tutorialWordsLabel.setPosition(parentScreenMatch.topWordCountLabel.getX(), parentScreenMatch.topWordCountLabel.getY());
		tutorialWordsLabel.setFontScale(parentScreenMatch.topWordCountLabel.getFontScaleX());
		
		LabelStyle wordPanelLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, Color.WHITE);
		tutorialWordPanelLabel = new Label("", wordPanelLabelStyle);
		tutorialWordPanelLabel.setAlignment(Align.left);
		// The label is placed in the upper half of panelWordContainer, centered vertically there
		// using its height while the text is still empty, then lowered by 7 * screenSizeFactor.
		tutorialWordPanelLabel.setPosition(
				parentScreenMatch.panelWordContainer.getX() + 10 * parentScreenMatch.screenSizeFactor, 
				parentScreenMatch.panelWordContainer.getY()+ parentScreenMatch.panelWordContainer.getHeight()/2 + 
						(parentScreenMatch.panelWordContainer.getHeight()/2 - tutorialWordPanelLabel.getHeight())/2 - 7 * parentScreenMatch.screenSizeFactor
			);
		tutorialWordPanelLabel.setFontScale(0.78f * parentScreenMatch.screenSizeFactor);
		
		foundWordsArrow = new Image(findwordsGameParam.texManager.matchTutorialWords);
		foundWordsArrow.setSize(60 * parentScreenMatch.screenSizeFactor, 249 * parentScreenMatch.screenSizeFactor);
		// The arrow starts just above the word label; updateTutorialPositions later overrides its
		// y.
		foundWordsArrow.setPosition(tutorialWordPanelLabel.getX() + 20 * parentScreenMatch.screenSizeFactor, tutorialWordPanelLabel.getY() + 25 * parentScreenMatch.screenSizeFactor);
		
		// Applies the visibility for the initial state, INITIAL_PANEL, which falls into the
		// default branch and shows only the continue button.
		updateActorsVisibility();
	}
	
	/**
	 * Builds one highlight per cell in selectionPosition, sized 10 * screenSizeFactor smaller than
	 * the match selection ball and offset by 5 * screenSizeFactor so it sits centered where the
	 * ball would be drawn. worldLetters and the intraMatchManager selection values must already be
	 * set.
	 */
	public void populateTutorialWordSelection() {
		for (int i = 0; i < 5; i++) {
			Sprite selection = new Sprite(findwordsGame.texManager.matchSelectLetter);
			selection.setSize(findwordsGame.intraMatchManager.selectionBallSize - 10 * parentScreenMatch.screenSizeFactor, 
					findwordsGame.intraMatchManager.selectionBallSize - 10 * parentScreenMatch.screenSizeFactor);
			selection.setPosition(parentScreenMatch.worldLetters[selectionPosition[i][0]][selectionPosition[i][1]].getX() + findwordsGame.intraMatchManager.selectionXPos + 5 * parentScreenMatch.screenSizeFactor, 
					parentScreenMatch.worldLetters[selectionPosition[i][0]][selectionPosition[i][1]].getY() + findwordsGame.intraMatchManager.selectionYPos + 5 * parentScreenMatch.screenSizeFactor);
			selection.setColor(new Color(0x9dbc53ff));
			tutorialWordSelection[i] = selection;
		}
		
		// The finger path is read from the sprites just built, so this call has to follow the
		// loop.
		animateTouchFinger();
	}
	
	public void setStateTutorialFinished() {
		tutorialState = FindwordsMatchTutorialStateType.FINISHED;
		updateActorsVisibility();
	}
	
	/**
	 * Moves to the constant declared after the current one; it must not be called in the last
	 * declared constant, since values()[ordinal + 1] would then be out of range and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void nextTutotialState() {
		tutorialState = FindwordsMatchTutorialStateType.values()[tutorialState.ordinal() + 1];
		updateActorsVisibility();
	}
	
	/**
	 * Only SHOWING_WORD_TO_SELECT shows the finger, only FINAL_MESSAGE_PANEL shows done, FINISHED
	 * shows nothing, and every other state, such as INITIAL_PANEL, BOARD_SCORE_PANEL or
	 * FOUND_WORDS_PANEL, shows continue.
	 */
	private void updateActorsVisibility() {
		if (tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT) {
			touchFinger.setVisible(true);
			tutorialContinueBtn.setVisible(false);
			tutorialDoneBtn.setVisible(false);
		} else if (tutorialState == FindwordsMatchTutorialStateType.FINISHED) {
			touchFinger.setVisible(false);
			tutorialContinueBtn.setVisible(false);
			tutorialDoneBtn.setVisible(false);
		} else if (tutorialState == FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL) {
			touchFinger.setVisible(false);
			tutorialContinueBtn.setVisible(false);
			tutorialDoneBtn.setVisible(true);
		} else {
			touchFinger.setVisible(false);
			tutorialContinueBtn.setVisible(true);
			tutorialDoneBtn.setVisible(false);
		}
	}
	
	public void setStateTutorialBoardScore() {
		tutorialState = FindwordsMatchTutorialStateType.BOARD_SCORE_PANEL;
		updateActorsVisibility();
	}

	public void setStateTutorialFinalMessage() {
		tutorialState = FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL;
		updateActorsVisibility();
	}

	public void setStateTutorialShowingWord() {
		tutorialState = FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT;
		updateActorsVisibility();
	}
	
	/**
	 * Draws the current step's panel straight onto the stage's batch, so it must be called while
	 * that batch is not already drawing; it begins and ends the batch itself. Nothing is drawn
	 * during SHOWING_WORD_TO_SELECT and FINISHED, so the board is visible and usable there.
	 */
	public void drawInfoPanel(Stage endStarStage) {
		if (tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT ||
			tutorialState == FindwordsMatchTutorialStateType.FINISHED) {
			return;
		}
		
		endStarStage.getBatch().begin();
		// The panel is drawn first so the step overlays and the title and text drawn later appear
		// on top of it.
		tutorialMessagePanel.draw(endStarStage.getBatch(), 1);
		
		if (tutorialState == FindwordsMatchTutorialStateType.INITIAL_PANEL) {
			tutorialMessageTitle.setText(findwordsGame.translationManager.getTutorialTitle(FindwordsMatchTutorialStateType.INITIAL_PANEL));
			tutorialMessageText.setText(findwordsGame.translationManager.getTutorialText(FindwordsMatchTutorialStateType.INITIAL_PANEL));
		}
		if (tutorialState == FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL) {
			tutorialMessageTitle.setText(findwordsGame.translationManager.getTutorialTitle(FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL));
			tutorialMessageText.setText(findwordsGame.translationManager.getTutorialText(FindwordsMatchTutorialStateType.FINAL_MESSAGE_PANEL));
		}
		if (tutorialState == FindwordsMatchTutorialStateType.BOARD_SCORE_PANEL) {
			tutorialMessageTitle.setText(findwordsGame.translationManager.getTutorialTitle(FindwordsMatchTutorialStateType.BOARD_SCORE_PANEL));
			tutorialMessageText.setText(findwordsGame.translationManager.getTutorialText(FindwordsMatchTutorialStateType.BOARD_SCORE_PANEL));
			// The score copies are refreshed from the parent's live labels on every frame, so they
			// show the current values rather than those captured in the constructor.
			tutorialScoreLabel.setText(parentScreenMatch.topScoreLabel.getText());
			tutorialWordsLabel.setText(parentScreenMatch.topWordCountLabel.getText());
			
			scoreBoardImg.draw(endStarStage.getBatch(), 1);
			tutorialScoreTitleLabel.draw(endStarStage.getBatch(), 1);
			tutorialScoreLabel.draw(endStarStage.getBatch(), 1);
			tutorialWordsTitleLabel.draw(endStarStage.getBatch(), 1);
			tutorialWordsLabel.draw(endStarStage.getBatch(), 1);
		}
		if (tutorialState == FindwordsMatchTutorialStateType.FOUND_WORDS_PANEL) {
			tutorialMessageTitle.setText(findwordsGame.translationManager.getTutorialTitle(FindwordsMatchTutorialStateType.FOUND_WORDS_PANEL));
			tutorialMessageText.setText(findwordsGame.translationManager.getTutorialText(FindwordsMatchTutorialStateType.FOUND_WORDS_PANEL));
			// Shows the first found word in the match, so currentMatch.matchFoundWords must hold
			// at least one entry whenever this step is drawn.
			tutorialWordPanelLabel.setText(FindwordsUtil.formatWordToFindString(findwordsGame.currentMatch.matchFoundWords.get(0).wordString));
			
			foundWordsArrow.draw(endStarStage.getBatch(), 1);
			tutorialWordPanelLabel.draw(endStarStage.getBatch(), 1);
		}
		
		// Title and text are drawn last, after any step overlay, so they are never covered by it.
		tutorialMessageTitle.draw(endStarStage.getBatch(), 1);
		tutorialMessageText.draw(endStarStage.getBatch(), 1);
		endStarStage.getBatch().end();
	}
	
	/**
	 * Computes five finger positions from the highlight sprites and loops through them forever.
	 * The finger is placed 10% of a sprite's width to its left and 1.2 sprite heights below it, so
	 * it appears under the letter rather than over it.
	 */
	public void animateTouchFinger() {
		Vector3[] animationPositions = new Vector3[5];
		
		for (int i = 0; i < tutorialWordSelection.length; i++) {
			Vector3 tempScreenToCameraCoords = new Vector3();
			tempScreenToCameraCoords.x = tutorialWordSelection[i].getX() - 0.1f * tutorialWordSelection[i].getWidth();
			tempScreenToCameraCoords.y = tutorialWordSelection[i].getY() - 1.2f * tutorialWordSelection[i].getHeight();
			// Converts from the match camera's world coordinates to window coordinates, then into
			// endStarStage coordinates, because the sprites and the finger live in different
			// coordinate systems.
			parentScreenMatch.cameraMatch.project(tempScreenToCameraCoords);
			parentScreenMatch.endStarStage.getViewport().unproject(tempScreenToCameraCoords);
			
			// Camera.project yields bottom-left-origin window coordinates while Viewport.unproject
			// treats its input as top-left-origin, so y is mirrored against the screen height to
			// undo that flip.
			tempScreenToCameraCoords. y = parentScreenMatch.getScreenHeight() - tempScreenToCameraCoords.y;
			animationPositions[i] = (tempScreenToCameraCoords);
		}
		// The first move has zero duration, so each loop jumps back to the first cell; the other
		// four moves take 0.5 s each, about 2 s per pass. Each call adds another forever action to
		// the finger.
		touchFinger.addAction(Actions.forever(
				Actions.sequence(
					Actions.moveTo(animationPositions[0].x, animationPositions[0].y, 0f),
					Actions.moveTo(animationPositions[1].x, animationPositions[1].y, 0.5f),
					Actions.moveTo(animationPositions[2].x, animationPositions[2].y, 0.5f),
					Actions.moveTo(animationPositions[3].x, animationPositions[3].y, 0.5f),
					Actions.moveTo(animationPositions[4].x, animationPositions[4].y, 0.5f)
				)
		));
	}
	
	/**
	 * Outside SHOWING_WORD_TO_SELECT, and when there is no selection yet, every selection is
	 * accepted. Otherwise the selection must follow selectionPosition cell by cell as a prefix:
	 * (3,1),(3,2),(2,3) passes, (3,1),(2,2) fails at index 1, and six cells fail because the path
	 * has only five.
	 */
	public boolean isValidTutorialSelection() {
		if (tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT) {
			if (parentScreenMatch.currentSelectedWord != null && parentScreenMatch.currentSelectedWord.lineLetters != null && selectionPosition != null) {
				// A longer selection cannot be part of the tutorial word, so it is rejected before
				// the loop indexes past selectionPosition.
				if (parentScreenMatch.currentSelectedWord.lineLetters.size() <= selectionPosition.length) {
					for (int i = 0; i < parentScreenMatch.currentSelectedWord.lineLetters.size(); i++) {
						if (parentScreenMatch.currentSelectedWord.lineLetters.get(i) != selectionPosition[i][0] || parentScreenMatch.currentSelectedWord.colLetters.get(i) != selectionPosition[i][1]) {
							return false;
						}
					}
				} else {
					return false;
				}
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Shows the translated text of the current step as a toast on the parent screen.
	 */
	public void showTutorialToastMessage() {
		parentScreenMatch.showToast(findwordsGame.translationManager.getTutorialText(tutorialState));
	}
	
	public void updateTutorialPositions(float yPos) {
		// Places the found-words arrow at 90% of the given y.
		foundWordsArrow.setY(yPos * 0.9f);
	}
	
	/**
	 * Grid input is allowed only while the player is asked to trace the word or after the tutorial
	 * is done; every panel step blocks it.
	 */
	public boolean isToucheble() {
		if (tutorialState == FindwordsMatchTutorialStateType.FINISHED || tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT) {
			return true;
		}
		return false;
	}
}
