/*
 * Runs the word-search match screen. It lays out the HUD on mainStage, builds a letter grid shown
 * through its own camera, and sends input through a multiplexer to FindwordsMatchGameInputHandler,
 * which reports touches back through updateLastTouch, handleTouchDown and handleTouchUp. Each
 * frame, renderInner draws the HUD, runs the throttled tasks in tickUpdates, draws selections and
 * letters with matchWorldBatch, then the animation and message stages, and sleeps to cap the frame
 * rate. A drag builds currentSelectedWord; on release, intraMatchManager validates it, and an
 * accepted word gets a sorted label, a "+n" animation, a save and a match-end check. Most periodic
 * work is gated by stored millisecond stamps compared with System.currentTimeMillis().
 */
package com.altarex.findwords.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;
import com.altarex.findwords.model.type.FindwordsMatchEndInfoType;
import com.altarex.findwords.model.type.FindwordsMatchTutorialStateType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.model.type.FindwordsSelectionColorType;
import com.altarex.findwords.model.type.FindwordsTouchType;
import com.altarex.findwords.model.type.FindwordsTranslatableTextureType;
import com.altarex.findwords.screen.dialog.FindwordsDefaultDialog;
import com.altarex.findwords.screen.match.FindwordsHudPanelMatchEnd;
import com.altarex.findwords.screen.match.FindwordsMatchGameInputHandler;
import com.altarex.findwords.screen.match.FindwordsMatchGridLetter;
import com.altarex.findwords.screen.match.FindwordsMatchSelectedWord;
import com.altarex.findwords.screen.match.FindwordsMatchTutorialHandler;
import com.altarex.findwords.util.FindwordsConfigDebug;
import com.altarex.findwords.util.FindwordsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * mainStage, messageStage, screenSizeFactor, currentShowingDialog, showToast and the screen size
 * getters are inherited from FindwordsBaseScreen; this class adds the grid world, its camera and
 * the touch-driven selection state on top of them.
 */
public class FindwordsScreenMatch extends FindwordsBaseScreen {


	//match platform specific fields
	private static final float DEFAULT_FOUND_SIZE_PARAM = 0.85f;
	/**
	 * Font scale for found-word labels, always multiplied by screenSizeFactor; label widths use
	 * DEFAULT_FOUND_SIZE_PARAM the same way.
	 */
	private static final float DEFAULT_FOUND_WORD_SCALE = 0.67f;
	/**
	 * Serves two purposes: it is the upper bound for the selected-word label scale in
	 * updateSelectedWordFontScale, and it is the scale of the "+n" label in the found-word
	 * animation.
	 */
	private static final float DEFAULT_SELECTED_WORD_SCALE = 0.75f;
	/**
	 * Assigned per difficulty in setSelectionHeightParam; a difficulty outside the four listed
	 * cases leaves it unchanged.
	 */
	private float selectionHeightParam;

	//match common fields
	private static ShapeRenderer shapeRenderer = new ShapeRenderer();//unique across screen reloads
	/**
	 * World size in cameraMatch units, derived from the board image in calculateWorldSize;
	 * lineHeight and colWidth are that size divided by the grid's row and column counts.
	 */
	private float worldWidth, worldHeight, lineHeight, colWidth;
	public FindwordsMatchGridLetter[][] worldLetters;
	private float cameraMaxZoom = 10, cameraMinZoom = 1;
	public OrthographicCamera cameraMatch;
	/**
	 * Timestamp that limits the automatic header save in saveMatchIfApplicable to one every 15
	 * seconds.
	 */
	private long lastSaveMatchMs = 0;
	/**
	 * lastTouchMs is refreshed on every touch and drives the frame-rate cap in renderInner; the
	 * down and up stamps record the moments of those specific events.
	 */
	private long lastTouchDownMs = 0, lastTouchMs = 0, lastTouchUpMs = 0;
	/**
	 * lastTouchLetter is the cell currently under the pointer and lastUsedLetter is the last cell
	 * appended to the selection; when they differ, the selection needs to grow.
	 */
	private FindwordsMatchGridLetter lastTouchDownLetter, lastTouchLetter, lastTouchUpLetter, lastUsedLetter;
	/**
	 * World-space pointer positions; clickOutOfBoard tests lastTouchWorldX/Y against the grid
	 * bounds.
	 */
	private float lastTouchDownWorldX, lastTouchDownWorldY, lastTouchWorldX, lastTouchWorldY, lastTouchUpWorldX, lastTouchUpWorldY;
	/**
	 * HUD-space pointer positions; handleTouchDown checks lastTouchDownHudY against the board's
	 * vertical band, and animateFoundWord starts at the touch-up point.
	 */
	private float lastTouchDownHudX, lastTouchDownHudY, lastTouchHudX, lastTouchHudY, lastTouchUpHudX, lastTouchUpHudY;
	private Button btnBack;
	private Image boardBkg, bottomBannerPanel;
	private Image matchStarOne, matchStarTwo, matchStarThree, starShine, bigStarImage;
	public Group foundWordAnimGrp;
	public Label animFoundWordLabel;
	public Label topScoreLabel, topWordCountLabel, topScoreTitleLabel, topWordCountTitleLabel;
	private Label topSelectedWordLabel;
	public Image topScorePanelBkg;
	private Image langImg;
	public ScrollPane panelWordContainer;
	private Group foundWordsGroup;
	private FindwordsHudPanelMatchEnd panelMatchEnd;
	private FindwordsMatchGameInputHandler wordInputHandler;
	/**
	 * Makes sure adsManager.showBanner is requested only once for each instance of this screen.
	 */
	private boolean hasTriedToShowBanner = false;
	private Label.LabelStyle foundWordsLabelStyle;
	/**
	 * Kept sorted by label text; updateFoundWordsIfApplicable lays the labels out in this order.
	 */
	private List<Label> foundWordsLabels;
	/**
	 * Rebuilt on every selection change; each array holds one sprite per letter of a found word
	 * whose path agrees with the current selection.
	 */
	private List<Sprite[]> foundWordsSelection;
	/**
	 * Pairs of {word hashCode, color index}; the index chooses the FindwordsSelectionColorType
	 * used for that word's highlight sprites.
	 */
	private List<Integer[]> foundWordsSelectionColors;
	/**
	 * Set when a word is accepted; updateScoreLabelIfApplicable waits one second after this before
	 * counting the score, so the count starts after the "+n" animation.
	 */
	private long lastFoundWordMs;
	/**
	 * Last banner percentage applied, so the panel height is only recalculated when the reported
	 * value changes.
	 */
	private float lastBannerHeightPercent;
	private long lastUpdateBannerPanelMs;
	/**
	 * Fractional seconds not yet added to totalSecondsPlayed; see updateClockAndDrawIt.
	 */
	private float clockTimeAccumulatorSeconds;
	private long lastCheckSendAchievementsMs;
	private long lastUpdateScoreLabelMs;
	private long lastSentMatchAnalyticsMs;
	public Stage endStarStage;
	private float matchStarWidth;
	private ScrollPane starsContainer;
	/**
	 * Default tint for grid letters; resetWorldLetterColor restores it after highlighted letters
	 * were set to white.
	 */
	private final Color letterColor = new Color(0x544E55FF);
	private final Vector3 tempProjectCoords = new Vector3();
	/**
	 * A single layout object reused to measure text for label widths and font scales; every use
	 * calls setText first, so no measurement carries over between calls.
	 */
	private final GlyphLayout fontLayout = new GlyphLayout();
	/**
	 * True from a touch-down on a letter until handleTouchUp; it gates selection tracking and
	 * every selection draw.
	 */
	private boolean isDragging = false;
	private FPSLogger fpsLogger;
	public FindwordsMatchSelectedWord currentSelectedWord;
	/**
	 * Dirty flag for the found-words layout; updateFoundWordsIfApplicable returns immediately
	 * unless a caller has set it.
	 */
	private boolean updateWordsPending = false;
	/**
	 * Dirty flag for the word-count label; updateWordCountLabel does nothing and keeps the old
	 * text unless this is true.
	 */
	public boolean updateWordCountPending = false;
	/**
	 * Index into FindwordsSelectionColorType for getNextColor; its starting value is randomized by
	 * initializeColors.
	 */
	private int nextColorOrdinal = 0;
	/**
	 * Batch used only for the grid world; tickDraws sets its projection from cameraMatch each
	 * frame, separately from the HUD stages.
	 */
	private final SpriteBatch matchWorldBatch;
	private float lastDeltaWorldPerPixelHeight;
	private float lastDeltaWorldPerPixelWidth;
	private boolean isPendingModalPanelVisibilityCheck = false;
	/**
	 * Stays null when tutorial mode is off; every tutorial branch checks for null first.
	 */
	public FindwordsMatchTutorialHandler tutorialHandler;


	/**
	 * The world batch is created once per screen instance and released in dispose.
	 */
	public FindwordsScreenMatch(FindwordsGame findwordsGame) {
		super(findwordsGame, FindwordsScreenType.MATCH);
		matchWorldBatch = new SpriteBatch();
	}


	/**
	 * Empty; this screen instead reports a view every three minutes from
	 * updateMatchAnalyticsIfApplicable.
	 */
	@Override
	public void sendAnalyticsScreen() {
	}


	/**
	 * The order of steps matters. populateHud creates boardBkg, which calculateWorldSize and both
	 * camera fixes read. The world size must exist before populateWorldGrid divides it into cells,
	 * and the grid must exist before the input handler can map touches to letters.
	 */
	@Override
	public void showInner() {
		//create camera
		cameraMatch = new OrthographicCamera();
		// Sets a y-up orthographic projection that covers the current screen size.
		cameraMatch.setToOrtho(false);
		cameraMatch.zoom = 1f;

		//load textures & setup stages
		findwordsGame.texManager.loadMatchTextures();
		// Separate stage drawn after the grid letters, so the "+n" popup, the big star and the
		// tutorial panel appear above the board.
		endStarStage = new Stage(new ScreenViewport());

		//setup common components
		populateHud();
		calculateWorldSize();
		setSelectionHeightParam();
		fixCameraPositionAndZoom();
		populateWorldGrid();
		initializeColors();
		wordInputHandler = new FindwordsMatchGameInputHandler(findwordsGame, this);

		// The multiplexer tries processors in order until one returns true. The back key comes
		// first, then the adapter that records touch coordinates through updateLastTouch, then
		// dialogs, the animation stage and the HUD. The word input handler is last, so it only
		// receives events that none of the others handled.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(findwordsGame.backKeyHandler);
		multiplexer.addProcessor(wordInputHandler.updateTouchVariablesAdapter);
		multiplexer.addProcessor(messageStage);
		multiplexer.addProcessor(endStarStage);
		multiplexer.addProcessor(mainStage);
		multiplexer.addProcessor(wordInputHandler);
		Gdx.input.setInputProcessor(multiplexer);

		// Counts as a fresh touch, so the frame-rate cap starts at its highest level when the
		// screen opens.
		lastTouchMs = System.currentTimeMillis();

		clockTimeAccumulatorSeconds = 0;

		mainStage.setDebugAll(false);

		//check tutorial mode
		if(tutorialHandler != null) {
			// The tutorial handler exists only if populateHud enabled tutorial mode; this prepares
			// the hint sprites drawn by drawTutorialSelection.
			tutorialHandler.populateTutorialWordSelection();
		}
	}


	/**
	 * Picks a random starting position in the color cycle used by getNextColor.
	 */
	private void initializeColors() {
		Random rand = new Random();
		nextColorOrdinal =  rand.nextInt(FindwordsSelectionColorType.values().length);
	}


	/**
	 * The world is the board image scaled by 10, using 99% of its width and 74% of its height. For
	 * example, a 400x508 board gives a world of 3960 by 3759.2 units.
	 */
	private void calculateWorldSize() {
		float reservedLateralMargin = 0f;
		if(!findwordsGame.adsManager.isAdsRemoved()) {
			reservedLateralMargin = getScreenHeight() * 0.12f;
		}
		worldWidth = 10 * boardBkg.getWidth() * 0.99f;
		worldHeight = 10 * boardBkg.getHeight() * 0.74f;
	}


	/**
	 * Expects a rectangular raw grid with at least one row, because the column count comes from
	 * row 0.
	 */
	private void populateWorldGrid() {
		int numLines = findwordsGame.currentMatch.boardRawData.worldLetters.length;
		int numCols = findwordsGame.currentMatch.boardRawData.worldLetters[0].length;
		lineHeight = worldHeight / numLines;
		colWidth = worldWidth / numCols;
		worldLetters = new FindwordsMatchGridLetter[numLines][numCols];
		for(int line=0; line<numLines; line++) {
			for(int col=0; col<numCols; col++) {
				char gridCharVal = findwordsGame.currentMatch.boardRawData.worldLetters[line][col];
				// Characters outside A–Z are first uppercased, and anything still outside the
				// range becomes 'Z', so every cell ends up holding a letter from A to Z.
				if(gridCharVal < 'A' || gridCharVal > 'Z') {
					Gdx.app.log(getClass().getName(), "populateWorldGrid: Invalid char #1: "+gridCharVal);
					gridCharVal = Character.toUpperCase(gridCharVal);
				}
				if(gridCharVal < 'A' || gridCharVal > 'Z') {
					Gdx.app.log(getClass().getName(), "populateWorldGrid: Invalid char #2: "+gridCharVal);
					gridCharVal='Z';
				}
				worldLetters[line][col] = new FindwordsMatchGridLetter(gridCharVal, findwordsGame, line, col);
				worldLetters[line][col].setSize(colWidth, lineHeight);
				// Padding is colWidth * 1.5 / numLines; on a 10-row grid that is 15% of the column
				// width.
				worldLetters[line][col].setPadding(colWidth * (3f/(numLines * 2f)));
				worldLetters[line][col].setPosition(col * colWidth, (numLines - line - 1) * lineHeight);
				worldLetters[line][col].setColor(letterColor);
			}
		}
		//setup selection size & center position
		findwordsGame.intraMatchManager.selectionBallSize = Math.min(colWidth * 0.85f, lineHeight * 0.85f);
		findwordsGame.intraMatchManager.selectionXPos = (colWidth - findwordsGame.intraMatchManager.selectionBallSize) / 2f;
		findwordsGame.intraMatchManager.selectionYPos = (lineHeight - findwordsGame.intraMatchManager.selectionBallSize) / 2f;
	}


	/**
	 * The selected difficulty must be set before showInner runs.
	 */
	public void setSelectionHeightParam() {
		switch (findwordsGame.selectedDiffType) {
			case EASY:
				selectionHeightParam = 0.65f;
			break;
			case MEDIUM:
				selectionHeightParam = 0.66f;
			break;
			case HARD:
				selectionHeightParam = 0.67f;
			break;
			case INSANE:
				selectionHeightParam = 0.75f;
			break;
		}
	}


	/**
	 * The zoom is fixed first because fixCameraPosition unprojects through the zoom set here.
	 */
	private void fixCameraPositionAndZoom() {
		fixCameraZoom();
		fixCameraPosition();
	}


	/**
	 * Resets the zoom to 1 and centers the camera on the world so the unprojection uses a known
	 * state. It then maps the board's usable band (from 16% to 90% of its height, full width) from
	 * HUD coordinates to world coordinates. The zoom becomes world width divided by that band's
	 * width, times 1.05. For example, a band 2000 units wide over a 3960-unit world gives 1.98 *
	 * 1.05 = 2.079, which leaves a small margin around the grid.
	 */
	private void fixCameraZoom() {
		cameraMatch.zoom = 1f;
		cameraMatch.position.x = worldWidth / 2f;
		cameraMatch.position.y = worldHeight / 2f;
		cameraMatch.update();
		Vector3 visibleBottomLeftPos = new Vector3(boardBkg.getX(), boardBkg.getY() + boardBkg.getHeight() * 0.16f, 0f);
		Vector3 visibleTopRightPos = new Vector3(boardBkg.getRight(), boardBkg.getY() + boardBkg.getHeight() * 0.9f, 0);
		mainStage.getCamera().project(visibleBottomLeftPos);
		mainStage.getCamera().project(visibleTopRightPos);
		cameraMatch.unproject(visibleBottomLeftPos);
		cameraMatch.unproject(visibleTopRightPos);
		float visibleDeltaX = Math.abs(visibleTopRightPos.x - visibleBottomLeftPos.x);
		float visibleDeltaY = Math.abs(visibleTopRightPos.y - visibleBottomLeftPos.y);
		float visibleSize = Math.min(visibleDeltaX, visibleDeltaY);
		float finalZoom = worldWidth / visibleDeltaX;
		cameraMatch.zoom = finalZoom * 1.05f;
		cameraMatch.update();
	}


	/**
	 * Only y is adjusted: the point at 52.8% of the board's height is mapped to world space and
	 * becomes the camera's vertical center. The x position stays at the world center set by
	 * fixCameraZoom.
	 */
	private void fixCameraPosition() {
		Vector3 visibleCenterPos = new Vector3(0, boardBkg.getY() + boardBkg.getHeight() * 0.528f, 0f);
		mainStage.getCamera().project(visibleCenterPos);
		cameraMatch.unproject(visibleCenterPos);
		cameraMatch.position.y = visibleCenterPos.y;
		cameraMatch.update();
	}


	/**
	 * Actors are added to mainStage in drawing order, so the full-screen background goes first and
	 * every other widget is drawn over it.
	 */
	private void populateHud() {
		float bannerHeight = 0;
		if(!findwordsGame.adsManager.isAdsRemoved()) {
			// Space is reserved for the ad banner only when ads are not removed; otherwise the
			// banner panel has zero height.
			bannerHeight = 100f * screenSizeFactor;
		}

		Image bkgImage = new Image(findwordsGame.texManager.getMatchBackground());
		bkgImage.setSize(getScreenWidth(), getScreenHeight());
		bkgImage.setPosition(0, 0);
		mainStage.addActor(bkgImage);

		//add button back, so it's above background image
		bottomBannerPanel = new Image(findwordsGame.texManager.matchBannerBkg);
		bottomBannerPanel.setSize(getScreenWidth(), bannerHeight);
		bottomBannerPanel.setPosition(0, 0);
		// Stays hidden until updateBannerPanelSizeIfNeeded shows it once enough match time has
		// passed.
		bottomBannerPanel.setVisible(false);

		btnBack = new Button(
				 new Image(findwordsGame.texManager.matchBtnBack.get(0)).getDrawable(),
				 new Image(findwordsGame.texManager.matchBtnBack.get(1)).getDrawable()
		);
		btnBack.setSize(80f*screenSizeFactor, 80f*screenSizeFactor);
		btnBack.setPosition(20f*screenSizeFactor, getScreenHeight() - btnBack.getHeight()
				 - 30f*screenSizeFactor);
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Leaving is blocked during the end-of-match animation, while a dialog or the end
				// panel is open, while the tutorial locks touches, and while an ad is in the
				// foreground.
				if(findwordsGame.currentMatch != null && !findwordsGame.currentMatch.isAnimatingMatchEnd
					&& !hasVisibleModalPanel()
					&& (tutorialHandler == null || tutorialHandler.isToucheble())
					&& !findwordsGame.runtimeManager.isAdRunningOnForeground()
				) {
					findwordsGame.soundManager.playButtonSound();
					exitOngoingMatch();
				}
			}
		});
		mainStage.addActor(btnBack);

		mainStage.addActor(bottomBannerPanel);

		//add board background
		float boardWidth = getScreenWidth() * 0.98f;
		float boardHeight = boardWidth * 1.27f;
		if(getScreenHeight() * 0.86f - boardHeight <= bannerHeight) {
			boardHeight = getScreenHeight() * 0.86f - bannerHeight - 10f*screenSizeFactor;
			boardWidth = Math.min(getScreenWidth() * 0.98f, boardHeight / 1.15f);
		}
		boardBkg = new Image(findwordsGame.texManager.matchBoardBkg);
		boardBkg.setSize(boardWidth, boardHeight);
		boardBkg.setPosition((getScreenWidth() - boardBkg.getWidth()) / 2f,
				getScreenHeight() * 0.86f - boardBkg.getHeight());
		// The board image takes no touches, so presses on the grid are not captured by this image
		// on mainStage.
		boardBkg.setTouchable(Touchable.disabled);
		mainStage.addActor(boardBkg);

		//create word container grp
		foundWordsGroup = new Group();

		//words
		panelWordContainer = new ScrollPane(foundWordsGroup);
		// The found-words strip covers the bottom 14.3% of the board and scrolls only
		// horizontally.
		panelWordContainer.setSize(boardBkg.getWidth(), boardBkg.getHeight( ) * 0.143f);
		panelWordContainer.setPosition(boardBkg.getX(), boardBkg.getY());
		panelWordContainer.setFadeScrollBars(false);
		panelWordContainer.setScrollingDisabled(false, true);
		foundWordsLabels = new ArrayList<Label>();
		populateFoundWordsLabel();
		updateFoundWordsIfApplicable("");
		mainStage.addActor(panelWordContainer);

		//add top score panel
		topScorePanelBkg = new Image(findwordsGame.texManager.matchScorePanelBkg);
		// The score panel's size comes from the back button's height, and it sits at the same
		// margin from the right edge as the button does from the left.
		topScorePanelBkg.setSize(btnBack.getHeight() * 2.240f, btnBack.getHeight());
		topScorePanelBkg.setPosition(getScreenWidth() - topScorePanelBkg.getWidth() - btnBack.getX(),
				 btnBack.getY());
		mainStage.addActor(topScorePanelBkg);

		langImg = new Image(
				 findwordsGame.texManager.getLanguageTexture(findwordsGame.selectedLangType, FindwordsTranslatableTextureType.FLAG, 0));
		langImg.setSize(topScorePanelBkg.getHeight() * 0.8f, topScorePanelBkg.getHeight() * 0.8f);
		langImg.setPosition(topScorePanelBkg.getX() - langImg.getWidth() * 0.6f, topScorePanelBkg.getY());
		mainStage.addActor(langImg);

		Label.LabelStyle scoreTitleLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, Color.WHITE);
		Label.LabelStyle scoreLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, new Color(0x9DBC53FF));

		//top score
		topScoreTitleLabel = new Label(findwordsGame.translationManager.getMatchScorePanelText(FindwordsMatchEndInfoType.GAME_SCORE),
				 scoreTitleLabelStyle);
		topScoreTitleLabel.setAlignment(Align.left);
		topScoreTitleLabel.setFontScale(1f * screenSizeFactor);
		topScoreTitleLabel.setSize(topScorePanelBkg.getWidth() * 0.42f, topScorePanelBkg.getHeight() * 0.35f);
		topScoreTitleLabel.setPosition(langImg.getRight(), topScorePanelBkg.getY() +  topScorePanelBkg.getHeight() * 0.16f);
		mainStage.addActor(topScoreTitleLabel);

		//top word count
		topWordCountTitleLabel = new Label(findwordsGame.translationManager.getMatchScorePanelText(FindwordsMatchEndInfoType.WORDS_FOUND),
				 scoreTitleLabelStyle);
		topWordCountTitleLabel.setFontScale(1f * screenSizeFactor);
		topWordCountTitleLabel.setAlignment(Align.left);
		topWordCountTitleLabel.setSize(topScorePanelBkg.getWidth() * 0.44f, topScoreTitleLabel.getHeight());
		topWordCountTitleLabel.setPosition(topScoreTitleLabel.getX(), topScoreTitleLabel.getTop());
		mainStage.addActor(topWordCountTitleLabel);

		//titles font scale
		fontLayout.setText(topWordCountTitleLabel.getStyle().font, topWordCountTitleLabel.getText());
		float fontScale = topWordCountTitleLabel.getWidth() / fontLayout.width;
		fontLayout.setText(topScoreTitleLabel.getStyle().font, topScoreTitleLabel.getText());
		if(topScoreTitleLabel.getWidth() / fontLayout.width < fontScale) {
			fontScale = topScoreTitleLabel.getWidth() / fontLayout.width;
		}
		topScoreTitleLabel.setFontScale(fontScale);
		topWordCountTitleLabel.setFontScale(fontScale);
		topWordCountTitleLabel.setWidth(topWordCountTitleLabel.getPrefWidth());
		topScoreTitleLabel.setWidth(topScoreTitleLabel.getPrefWidth());

		//score label
		topScoreLabel = new Label(String.valueOf(findwordsGame.currentMatch.totalScore), scoreLabelStyle);
		topScoreLabel.setFontScale(topScoreTitleLabel.getFontScaleX());
		topScoreLabel.setAlignment(Align.left);
		topScoreLabel.setSize(topScorePanelBkg.getWidth() * 0.5f,  topScorePanelBkg.getHeight() * 0.35f);
		topScoreLabel.setPosition(topScoreTitleLabel.getRight(), topScoreTitleLabel.getY());
		topScoreLabel.setVisible(false);
		mainStage.addActor(topScoreLabel);

		//word count label
		topWordCountLabel = new Label("", scoreLabelStyle);
		topWordCountLabel.setFontScale(topWordCountTitleLabel.getFontScaleX());
		topWordCountLabel.setAlignment(Align.left);
		topWordCountLabel.setSize(topScorePanelBkg.getWidth() * 0.35f,  topScoreLabel.getHeight());
		topWordCountLabel.setPosition(topWordCountTitleLabel.getRight(), topWordCountTitleLabel.getY());
		topWordCountLabel.setVisible(false);
		mainStage.addActor(topWordCountLabel);

		//create match range stars
		matchStarWidth = 18.7f * screenSizeFactor;

		//calculate star container size
		float containerWidth = calculateStarContainerSize();

		//fixed stars
		Image darkStarOne = new Image(findwordsGame.texManager.matchSmallStar);
		darkStarOne.setSize(matchStarWidth, matchStarWidth);
		darkStarOne.setPosition(
			 topScorePanelBkg.getX()+topScorePanelBkg.getWidth() * 0.5f,
			 topScorePanelBkg.getTop() + 
				(getScreenHeight() - topScorePanelBkg.getTop() - darkStarOne.getHeight()) /2f
		);
		darkStarOne.setColor(new Color(0x23261AFF));
		mainStage.addActor(darkStarOne);

		Image darkStarTwo = new Image(findwordsGame.texManager.matchSmallStar);
		darkStarTwo.setSize(matchStarWidth, matchStarWidth);
		darkStarTwo.setPosition(darkStarOne.getRight() + 2f * screenSizeFactor, darkStarOne.getY());
		darkStarTwo.setColor(new Color(0x23261AFF));
		mainStage.addActor(darkStarTwo);

		Image darkStarThree = new Image(findwordsGame.texManager.matchSmallStar);
		darkStarThree.setSize(matchStarWidth, matchStarWidth);
		darkStarThree.setPosition(darkStarTwo.getRight() + 2f * screenSizeFactor, darkStarTwo.getY());
		darkStarThree.setColor(new Color(0x23261AFF));
		mainStage.addActor(darkStarThree);

		//star shine (effect)
		starShine = new Image(findwordsGame.texManager.matchStarShine);
		starShine.setSize(matchStarWidth/2, matchStarWidth/2);
		starShine.setOrigin(Align.center);
		starShine.setY(darkStarOne.getY() + (darkStarOne.getHeight()-starShine.getHeight()) / 2f);
		starShine.setVisible(false);
		mainStage.addActor(starShine);


		//colored stars
		matchStarOne = new Image(findwordsGame.texManager.matchSmallStar);
		matchStarOne.setSize(matchStarWidth, matchStarWidth);
		matchStarOne.setPosition(0,0);
		if(containerWidth < matchStarWidth) {
			matchStarOne.setColor(matchStarOne.getColor().r, matchStarOne.getColor().g,
					 matchStarOne.getColor().b, 0.8f);
		}
		mainStage.addActor(matchStarOne);

		matchStarTwo = new Image(findwordsGame.texManager.matchSmallStar);
		matchStarTwo.setSize(matchStarWidth, matchStarWidth);
		matchStarTwo.setPosition(matchStarOne.getRight() + 2f * screenSizeFactor, 0);
		if(containerWidth < 2 * matchStarWidth) {
			matchStarTwo.setColor(matchStarTwo.getColor().r, matchStarTwo.getColor().g,
					 matchStarTwo.getColor().b, 0.8f);
		}
		mainStage.addActor(matchStarTwo);

		matchStarThree = new Image(findwordsGame.texManager.matchSmallStar);
		matchStarThree.setSize(matchStarWidth, matchStarWidth);
		matchStarThree.setPosition(matchStarTwo.getRight() + 2f * screenSizeFactor, 0);
		if(containerWidth < 3 * matchStarWidth) {
			matchStarThree.setColor(matchStarThree.getColor().r, matchStarThree.getColor().g,
					 matchStarThree.getColor().b, 0.8f);
		}
		mainStage.addActor(matchStarThree);

		//add stars to container
		Group starsGroup = new Group();
		starsGroup.addActor(matchStarOne);
		starsGroup.addActor(matchStarTwo);
		starsGroup.addActor(matchStarThree);
		starsGroup.setSize(3 * matchStarWidth, matchStarOne.getHeight());

		starsContainer = new ScrollPane(starsGroup);
		starsContainer.setSize(containerWidth, starsGroup.getHeight());
		starsContainer.setPosition(darkStarOne.getX(), darkStarOne.getY());
		starsContainer.setFadeScrollBars(false);
		starsContainer.setScrollingDisabled(false, false);
		mainStage.addActor(starsContainer);

		//create selected word feedback label
		Label.LabelStyle selectedWordLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaBig, new Color(0xC9595FFF));
		// Shows the letters being dragged, centered at the top of the board.
		topSelectedWordLabel = new Label(" ", selectedWordLabelStyle);
		topSelectedWordLabel.setFontScale( 1f * screenSizeFactor);
		topSelectedWordLabel.setAlignment(Align.center);
		topSelectedWordLabel.setSize(boardBkg.getWidth() * 0.46f, boardBkg.getHeight() * 0.08f);
		topSelectedWordLabel.setPosition((getScreenWidth() - topSelectedWordLabel.getWidth()) / 2f,
				 boardBkg.getTop() - topSelectedWordLabel.getHeight());
		mainStage.addActor(topSelectedWordLabel);

		//create found word feedback label
		Image foundWordAnimBkg = new Image(findwordsGame.texManager.matchAnimFoundWordBkg);
		foundWordAnimBkg.setSize(72f * screenSizeFactor, 41.6f * screenSizeFactor);
		foundWordAnimBkg.setColor(foundWordAnimBkg.getColor().r, foundWordAnimBkg.getColor().g,
				 foundWordAnimBkg.getColor().b, 0.85f);
		Label.LabelStyle foundWordAnimLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaBig, Color.WHITE);
		animFoundWordLabel = new Label("", foundWordAnimLabelStyle);
		animFoundWordLabel.setSize(foundWordAnimBkg.getWidth(), foundWordAnimBkg.getHeight());
		animFoundWordLabel.setAlignment(Align.center);
		animFoundWordLabel.setFontScale( DEFAULT_SELECTED_WORD_SCALE * screenSizeFactor);
		foundWordAnimGrp = new Group();
		foundWordAnimGrp.setSize(foundWordAnimBkg.getWidth(), foundWordAnimBkg.getHeight());
		foundWordAnimGrp.addActor(foundWordAnimBkg);
		foundWordAnimGrp.addActor(animFoundWordLabel);
		foundWordAnimGrp.setVisible(false);
		endStarStage.addActor(foundWordAnimGrp);

		//create big star image for match end animation
		bigStarImage = new Image(findwordsGame.texManager.matchBigStar);
		bigStarImage.setSize(getScreenWidth() * 0.7f, getScreenWidth() * 0.7f);
		bigStarImage.setPosition((getScreenWidth() - bigStarImage.getWidth()) / 2f,
				 (getScreenHeight() - bigStarImage.getHeight()) / 2f + 50f*screenSizeFactor);
		bigStarImage.setVisible(false);
		bigStarImage.setColor(1f, 1f, 1f, 0);
		endStarStage.addActor(bigStarImage);

		//initialize word selection array
		foundWordsSelection = new ArrayList<Sprite[]>();
		foundWordsSelectionColors = new ArrayList<Integer[]>();

		//create panel match end, initially hidden
		panelMatchEnd = new FindwordsHudPanelMatchEnd(findwordsGame, this);
		messageStage.addActor(panelMatchEnd);

		//check if tutorial mode active
		if(findwordsGame.intraMatchManager.isShouldEnableTutorialMode()) {
			tutorialHandler = new FindwordsMatchTutorialHandler(findwordsGame, this);
			if(findwordsGame.currentMatch.totalSecondsPlayed > 0) {
				//match already played, skip tutorial
				tutorialHandler.setStateTutorialFinished();
			}
		}
	}


	/**
	 * Builds one label per word already stored in the match, for example when a match is resumed.
	 * Each width is the measured text width times DEFAULT_FOUND_SIZE_PARAM and screenSizeFactor.
	 * The list is then sorted alphabetically by display text, and the layout is only flagged here;
	 * populateHud runs it right after with an empty filter.
	 */
	private void populateFoundWordsLabel() {
		foundWordsLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontKomikaTitle, Color.WHITE);
		for(int i = 0; i < findwordsGame.currentMatch.matchFoundWords.size(); i++) {
			Label lbl = new Label((FindwordsUtil.formatWordToFindString(findwordsGame.currentMatch.matchFoundWords.get(i).wordString)),
					 foundWordsLabelStyle);
			lbl.setFontScale(DEFAULT_FOUND_WORD_SCALE * screenSizeFactor);
			fontLayout.setText(lbl.getStyle().font, lbl.getText());
			lbl.setWidth(fontLayout.width * DEFAULT_FOUND_SIZE_PARAM * screenSizeFactor);
			lbl.setAlignment(Align.left);
			foundWordsLabels.add(lbl);
			foundWordsGroup.addActor(lbl);
			foundWordsGroup.setSize(lbl.getRight(), panelWordContainer.getHeight());
		}
		//sort words list
		Collections.sort(foundWordsLabels, new Comparator<Label>() {
			@Override
			public int compare(Label o1, Label o2) {
				return o1.getText().toString().compareTo(o2.getText().toString());
			}
		});
		updateWordsPending = true;
	}


	/**
	 * Reports the banner panel's height, truncated to an integer.
	 */
	@Override
	protected int getBannerHeight() {
		return (int) bottomBannerPanel.getHeight();
	}


	/**
	 * Does nothing while there is no current match. Later draws cover earlier ones: HUD, then the
	 * grid world, the animation stage, the tutorial panel and the message stage.
	 */
	@Override
	public void renderInner(float delta) {
		if(findwordsGame.currentMatch != null) {
			//flush screen
			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			//draw 2D stage components match
			mainStage.act(delta);
			mainStage.draw();

			//updates related
			tickUpdates(delta);

			//tick draws related
			tickDraws(delta);

			//draw animated found word component
			endStarStage.act(delta);
			endStarStage.draw();

			//draw eventual tutorial
			if(tutorialHandler != null) {
				tutorialHandler.drawInfoPanel(endStarStage);
			}

			//draw message stage
			messageStage.act(delta);
			messageStage.draw();

			//define maxFPS limit
			float currentMaxFPS;
			// The frame cap depends on how long ago the last touch was: 36 fps under 400 ms, 24
			// fps under 3.5 s, and 12 fps otherwise.
			long timeSinceLastTouchMs = System.currentTimeMillis() - lastTouchMs;
			if(timeSinceLastTouchMs < 400) {
				currentMaxFPS = 36f;
			}
			else if (timeSinceLastTouchMs < 3500) {
				currentMaxFPS = 24f;
			}
			else {
				currentMaxFPS = 12f;
			}
			//limit FPS (trying to limit battery consumption), lowest FPS determined by user's last touch
			float targetDeltaMillis = 1000f / currentMaxFPS;
			try {
				// Sleeps for whatever remains of the target frame time after the last frame's
				// delta. At 12 fps the target is 83.3 ms, so a 20 ms delta gives a 63 ms sleep.
				// Sleeps under 3 ms are skipped, and interruptions are ignored.
				int sleepMs = (int) (targetDeltaMillis - Gdx.graphics.getDeltaTime() * 1000);
				if(sleepMs >= 3) {
					Thread.sleep(sleepMs);
				}
			}catch(Exception e) {}

			//check debug log fps
			if(FindwordsConfigDebug.is_LOGGING_FPS()) {
				// The logger is created on first use, only when FPS debug logging is on.
				if(fpsLogger == null) {
					fpsLogger = new FPSLogger();
				}
				fpsLogger.log();
			}
		}
	}


	/**
	 * Runs after the screen is set up. It shows any first-time difficulty toast, forces a
	 * word-count refresh with startMatch true, then shows the two value labels that populateHud
	 * created hidden.
	 */
	@Override
	public void onScreenInitialized() {
		notifyForFirstTimeInDiffLevelIfApplicable();
		updateWordCountPending = true;
		updateWordCountLabel(true);
		if(!topScoreLabel.isVisible() || !topWordCountLabel.isVisible()) {
			topScoreLabel.setVisible(true);
			topWordCountLabel.setVisible(true);
		}
	}


	/**
	 * Every 300 ms, and only once a second has passed since the last found word, moves the
	 * displayed score one point toward totalScore. Gaps larger than 20 jump straight to the total.
	 * For example, shown 10 with total 14 counts up to 14 over about 1.2 s, while shown 10 with
	 * total 40 jumps straight to 40.
	 */
	private void updateScoreLabelIfApplicable() {
		if(lastUpdateScoreLabelMs + 300 <= System.currentTimeMillis()) {
			lastUpdateScoreLabelMs = System.currentTimeMillis();
			if(lastFoundWordMs + 1000 <= System.currentTimeMillis()) {
				int showingScoreValue = Integer.parseInt( topScoreLabel.getText().toString().trim() );
				int deltaScore = showingScoreValue - findwordsGame.currentMatch.totalScore;
				if(deltaScore != 0) {
					int nextScoreAnim = showingScoreValue;
					if (deltaScore > 0) {
						nextScoreAnim--;
					} else {
						nextScoreAnim++;
					}
					if(Math.abs(deltaScore) > 20) {
						nextScoreAnim=findwordsGame.currentMatch.totalScore;
					}
					topScoreLabel.setText(String.valueOf(nextScoreAnim));
				}
			}
		}
	}


	/**
	 * The denominator is normally the difficulty's wordsToFind. It switches to the board's
	 * totalWordCount once the count passes the target, or when it already equals the target at
	 * match start. For example, with a target of 8, finding 8 shows "8/8", and finding 9 shows
	 * "9/" followed by the board total. The font scale shrinks to fit the text in the label but
	 * never grows above its current value.
	 */
	public void updateWordCountLabel(boolean startMatch) {
		if(updateWordCountPending) {
			int wordsToFind = findwordsGame.selectedDiffType.wordsToFind;
			int foundwords = findwordsGame.currentMatch.foundWordsCount;
			if((foundwords == wordsToFind && startMatch) || foundwords > wordsToFind) {
				wordsToFind = findwordsGame.currentMatch.boardRawData.totalWordCount;
			}
			topWordCountLabel.setText(findwordsGame.currentMatch.foundWordsCount+"/"+wordsToFind);
			fontLayout.setText(topWordCountLabel.getStyle().font, topWordCountLabel.getText());
			float fontScale = topWordCountLabel.getWidth() / fontLayout.width;
			if(fontScale > topWordCountLabel.getFontScaleX()) {
				fontScale = topWordCountLabel.getFontScaleX();
			}
			topWordCountLabel.setFontScale(fontScale);
			updateWordCountPending = false;
		}
	}


	/**
	 * Grows the stars only while the container is narrower than full: three stars plus two 2-unit
	 * gaps, scaled by screenSizeFactor.
	 */
	private void updateStarContainerSize() {
		if(starsContainer.getWidth() <  3 * matchStarWidth + 4 * screenSizeFactor) {
			//update star container size
			float size = calculateStarContainerSize();
			animateStarContainer(size);
		}
	}


	/**
	 * Piecewise linear progress through each star's score range, with the 2- and 4-unit gaps added
	 * past each threshold. With thresholds 10/20/30 and star width 18.7 (factor 1), scores give: 5
	 * → 9.35; 15 → 30.05; 25 → 4 + min(56.1, 46.75) = 50.75; and 40 is capped at 60.1.
	 */
	private float calculateStarContainerSize() {
		float size;
		if(findwordsGame.currentMatch.totalScore <= findwordsGame.selectedDiffType.oneStarsScore) {
			size = (matchStarWidth * findwordsGame.currentMatch.totalScore) / findwordsGame.selectedDiffType.oneStarsScore;
		}
		else if(findwordsGame.currentMatch.totalScore <= findwordsGame.selectedDiffType.twoStarsScore) {
			size = 2 * screenSizeFactor + matchStarWidth + 
					matchStarWidth * (findwordsGame.currentMatch.totalScore - findwordsGame.selectedDiffType.oneStarsScore) / 
						(findwordsGame.selectedDiffType.twoStarsScore - findwordsGame.selectedDiffType.oneStarsScore);
		}
		else {
			size = 4 * screenSizeFactor + Math.min(
					3 * matchStarWidth,
					matchStarWidth * 2 +
						matchStarWidth * (findwordsGame.currentMatch.totalScore - findwordsGame.selectedDiffType.twoStarsScore) / 
							(findwordsGame.selectedDiffType.threeStarsScore - findwordsGame.selectedDiffType.twoStarsScore)
			);
		}
		return size;
	}


	/**
	 * Called once per rendered frame while a match exists; most of these steps throttle themselves
	 * with their own timestamps.
	 */
	private void tickUpdates(float delta) {
		cameraMatch.update();

		updateBannerPanelSizeIfNeeded();
		updateClockAndDrawIt(delta);
		updateSelectedWordLabel();
		updateTutorialLettersColor();
		updateScoreLabelIfApplicable();
		updateSendAchievementsIfApplicable();
		updateMatchAnalyticsIfApplicable();
		saveMatchIfApplicable();
	}


	/**
	 * Checked every 2 seconds, and only when Google Play Games is present and signed in.
	 * Achievements are pushed when the preferences mark an upload as pending; otherwise they are
	 * pushed at most every five minutes, tracked through the game-wide
	 * lastUploadedAllAchievementsToServerMs.
	 */
	private void updateSendAchievementsIfApplicable() {
		if(lastCheckSendAchievementsMs + 2000 <= System.currentTimeMillis()) {
			lastCheckSendAchievementsMs = System.currentTimeMillis();
			if (findwordsGame.runtimeManager.hasGooglePlayGamesImplemented()
					&& findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
				if (findwordsGame.prefsManager.isPendingUploadAchievements()) {
					findwordsGame.notifyAllAchievementsToGPG();
				}
				else if (findwordsGame.lastUploadedAllAchievementsToServerMs + 300000 <= System.currentTimeMillis()) {
					//force upload achievements each 5 minutes
					findwordsGame.lastUploadedAllAchievementsToServerMs = System.currentTimeMillis();
					findwordsGame.notifyAllAchievementsToGPG();
				}
			}
		}
	}


	//filters the found words list
	private void filterFoundWordList(String filter) {
		// Filtering happens only during an active drag with a selection. Each label's text is
		// normalized and uppercased, and it stays visible only if it starts with the filter, so a
		// filter of "CA" keeps "CAT" and hides "DOG".
		boolean isGestureActive = isDragging && currentSelectedWord != null;
		if(isGestureActive) {
			for (Label lbl : foundWordsLabels) {
				String lblStr = FindwordsUtil.formatToWorldString(lbl.getText().toString()).toUpperCase();
				if (lblStr.length() >= filter.length() && FindwordsUtil.formatToWorldString(lblStr)
						.startsWith(filter)) {
					lbl.setVisible(true);
				} else {
					lbl.setVisible(false);
				}
			}
		}
	}
	/**
	 * Clears any filter by making every found-word label visible again.
	 */
	private void showAllFoundWords() {
		for (Label lbl : foundWordsLabels) {
			if(!lbl.isVisible()) {
				lbl.setVisible(true);
			}
		}
	}


	/**
	 * Runs only when updateWordsPending is set, and clears it at the end. Labels are placed in two
	 * rows, each going to whichever row ends further left, with the top row winning ties; hidden
	 * labels get width 0 and take no space. With widths 50, 30 and 40 starting at x = 10: the
	 * first goes top at 10, the second bottom at 10, and the third bottom at 40.
	 */
	private void updateFoundWordsIfApplicable(String filter) {
		if(!updateWordsPending) {
			return;
		}
		if(filter.length() > 0) {
			filterFoundWordList(filter);
		}
		else {
			showAllFoundWords();
		}

		float topLastColXPos = 10 * screenSizeFactor;
		float bottomLastColXPos = 10 * screenSizeFactor;
		for(int i = 0; i < foundWordsLabels.size(); i++) {
			if(foundWordsLabels.get(i).isVisible()) {
				fontLayout.setText(foundWordsLabels.get(i).getStyle().font, foundWordsLabels.get(i).getText());
				foundWordsLabels.get(i).setWidth(fontLayout.width * DEFAULT_FOUND_SIZE_PARAM * screenSizeFactor);
			}
			else {
				foundWordsLabels.get(i).setWidth(0);
			}
			float lineYPos;
			float colXPos;
			if(topLastColXPos <= bottomLastColXPos) {
				// The top row is centered in the upper half of the strip and moved down 7 scaled
				// units; the bottom row is centered in the lower half and moved up 7, which pulls
				// the two rows toward each other.
				lineYPos = panelWordContainer.getHeight() / 2f +
						(panelWordContainer.getHeight() / 2f - foundWordsLabels.get(i).getHeight()) / 2f -
						7f * screenSizeFactor;
				colXPos = topLastColXPos;
				topLastColXPos += foundWordsLabels.get(i).getWidth();
			} else {
				lineYPos = (panelWordContainer.getHeight() / 2f - foundWordsLabels.get(i).getHeight()) / 2f +
						7f * screenSizeFactor;
				colXPos = bottomLastColXPos;
				bottomLastColXPos += foundWordsLabels.get(i).getWidth();
			}
			foundWordsLabels.get(i).setPosition(colXPos, lineYPos);
			// The group width follows the longer row, so the scroll pane's range matches the
			// content.
			foundWordsGroup.setWidth(Math.max(topLastColXPos, bottomLastColXPos));
		}
		panelWordContainer.setWidget(foundWordsGroup);
		updateWordsPending = false;
	}


	private void updateSelectedWordLabel() {
		// Runs every frame during a drag. Leaving the grid, or jumping more than one row or column
		// from the last used letter, ends the gesture through handleTouchUp. After that,
		// resetSelectedWord has cleared currentSelectedWord and lastTouchLetter, so the letter
		// step and the word correction have nothing more to do.
		if(isDragging && currentSelectedWord.selectedString.length() != 22) {//user dragging & max word length not reached

			if(clickOutOfBoard()) {
				//manually trigger touch up
				handleTouchUp();
			}

			//selected letter changed
			if(lastTouchLetter != null && lastUsedLetter != lastTouchLetter) {
				if(lastUsedLetter != null && (
						 Math.abs(lastTouchLetter.line - lastUsedLetter.line) > 1
						 || Math.abs(lastTouchLetter.col - lastUsedLetter.col) > 1)) {
					//automatically triggers touch up if getting to a letter too far from currently selected
					handleTouchUp();
				}
				else {
					//do normal selection
					currentSelectedWord = findwordsGame.intraMatchManager.getSelectedWord(
							currentSelectedWord, lastTouchLetter, lastUsedLetter);
					topSelectedWordLabel.setText(currentSelectedWord.selectedString);
					lastUsedLetter = lastTouchLetter;
					// Starts the one-second wait that checkWordCorrection uses before trimming the
					// selection.
					lastSelectedLetterMs = System.currentTimeMillis();
					pendingCheckSelectedLetter = true;
					updateWordsPending = true;
					updateFoundWordsIfApplicable(currentSelectedWord.selectedString);
					updateSelectedWordFontScale();
					updateFoundWordsSelection();
				}
			}
			//check if in tutorial & user selection is not valid
			if(tutorialHandler != null && !tutorialHandler.isValidTutorialSelection()) {
				//cancel selection & animate touchfinger returning
				handleTouchUp();
				tutorialHandler.showTutorialToastMessage();
			}
			//check if is time to do word correction
			checkWordCorrection();
		}
	}


	/**
	 * State for checkWordCorrection: when the last letter was added, and whether a trim check is
	 * still due.
	 */
	private long lastSelectedLetterMs = 0;
	private boolean pendingCheckSelectedLetter = false;
	/**
	 * One second after the last letter change, finds lastUsedLetter's index in the selection and
	 * drops any letters after it from the string, sprites and coordinate lists. For example, with
	 * 5 letters and lastUsedLetter at index 2, the selection keeps 3 letters and indices 4 and 3
	 * are removed. Removal runs backwards so the indices still to be removed stay valid. If the
	 * cell is not found, the index ends at the last letter and nothing is trimmed.
	 */
	private void checkWordCorrection() {
		if(!pendingCheckSelectedLetter || lastSelectedLetterMs + 1000 > System.currentTimeMillis()) {
			//it's not yet time to do the check
			return;
		}
		if(currentSelectedWord == null || currentSelectedWord.lineLetters == null || currentSelectedWord.lineLetters.isEmpty()) {
			return;
		}
		//check if lastUsedLetter when lastSelectedLetterMs was set still valid

		//find valid selection size
		int letterPosition = 0;
		for(int i=0; i<currentSelectedWord.lineLetters.size(); i++) {
			letterPosition=i;
			if(currentSelectedWord.lineLetters.get(i) == lastUsedLetter.line
					&& currentSelectedWord.colLetters.get(i) == lastUsedLetter.col) {
				break;
			}
		}
		if(letterPosition < currentSelectedWord.lineLetters.size() -1) {
			//need to correct selection
			currentSelectedWord.selectedString = currentSelectedWord.selectedString.substring(0, letterPosition+1);
			//remove invalid letters out of selection
			for(int i=currentSelectedWord.lineLetters.size()-1; i>letterPosition; i--){
				currentSelectedWord.selectionSprites.remove( i );
				currentSelectedWord.colLetters.remove( i );
				currentSelectedWord.lineLetters.remove( i );
			}
			topSelectedWordLabel.setText(currentSelectedWord.selectedString);
			updateFoundWordsSelection();
			updateWordsPending = true;
			updateFoundWordsIfApplicable(currentSelectedWord.selectedString);
		}
		pendingCheckSelectedLetter = false;
	}


	/**
	 * Uses the corner cells as the grid bounds. Row 0 is the top row, so its top is the highest y,
	 * and the last row's y is the lowest.
	 */
	private boolean clickOutOfBoard() {
		boolean clickOutOfBoard=false;
		if(lastTouchWorldX < worldLetters[0][0].getX()
				 || lastTouchWorldX > worldLetters[0][worldLetters[0].length -1].getRight()
		) {
			clickOutOfBoard = true;
		}
		else if(lastTouchWorldY > worldLetters[0][0].getTop()
				|| lastTouchWorldY < worldLetters[worldLetters.length -1][0].getY()) {
			clickOutOfBoard = true;
		}
		return clickOutOfBoard;
	}


	/**
	 * Saves only the match header, at most every 15 seconds, and only while the match is
	 * unfinished, not animating, and has at least one found word.
	 */
	private void saveMatchIfApplicable() {
		if(findwordsGame.currentMatch != null && !findwordsGame.currentMatch.finished && !findwordsGame.currentMatch.isAnimatingMatchEnd
				 && lastSaveMatchMs + 15000 <= System.currentTimeMillis()
				 && findwordsGame.currentMatch.matchFoundWords.size() != 0) {
			lastSaveMatchMs = System.currentTimeMillis();
			findwordsGame.interMatchManager.saveCurrentMatchHeaderOnly(false);
		}
	}


	/**
	 * Three passes in a fixed order: connecting lines first, then the selection balls over the
	 * line ends, then the letters on top. The line pass draws only through shapeRenderer, so the
	 * batch around it contributes nothing.
	 */
	private void tickDraws(float deltaSec) {
		//update batch projection to combined camera
		matchWorldBatch.setProjectionMatrix(cameraMatch.combined);

		//draw lines
		matchWorldBatch.begin();
		drawFoundWordsSelectionLines();
		drawCurrentSelectionLines();
		drawTutorialSelectionLines();
		matchWorldBatch.end();

		//draw selections over lines
		matchWorldBatch.begin();
		drawFoundWordsSelection();
		drawCurrentSelection();
		drawTutorialSelection();
		matchWorldBatch.end();

		matchWorldBatch.begin();
		drawWorldLetters();
		matchWorldBatch.end();
	}


	/**
	 * Tutorial hint balls are shown only while the tutorial is showing a word, no drag is active,
	 * and no word has been found yet.
	 */
	private void drawTutorialSelection() {
		if(tutorialHandler != null
				 && tutorialHandler.tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT
				 && !isDragging && findwordsGame.currentMatch.foundWordsCount <= 0) {

			for (int i = 0; i < tutorialHandler.tutorialWordSelection.length; i++) {
				tutorialHandler.tutorialWordSelection[i].draw(matchWorldBatch);
			}
		}
	}


	/**
	 * Turns the hinted letters white under the same conditions as drawTutorialSelection;
	 * resetWorldLetterColor restores them.
	 */
	private void updateTutorialLettersColor() {
		if(tutorialHandler != null
				 && tutorialHandler.tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT
				 && !isDragging && findwordsGame.currentMatch.foundWordsCount <= 0) {

			for (int i = 0; i < tutorialHandler.selectionPosition.length; i++) {
				worldLetters[tutorialHandler.selectionPosition[i][0]][tutorialHandler.selectionPosition[i][1]].setColor(Color.WHITE);
			}
		}
	}


	private void drawTutorialSelectionLines() {
		if(tutorialHandler != null && tutorialHandler.tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT) {
			if(isDragging) {
				tutorialHandler.touchFinger.setVisible(false);
			}
			else if(findwordsGame.currentMatch.foundWordsCount <= 0) {
				if(!tutorialHandler.touchFinger.isVisible()) {
					tutorialHandler.touchFinger.setVisible(true);
				}
				for (int i = 1; i < tutorialHandler.tutorialWordSelection.length; i++) {
					Gdx.gl.glEnable(GL20.GL_BLEND);
					shapeRenderer.setProjectionMatrix(matchWorldBatch.getProjectionMatrix());
					shapeRenderer.begin( ShapeRenderer.ShapeType.Filled);
					shapeRenderer.setColor( new Color(0x9DBC53FF));
					shapeRenderer.rectLine(tutorialHandler.tutorialWordSelection[i - 1].getX() + tutorialHandler.tutorialWordSelection[i - 1].getWidth() / 2f,
							 tutorialHandler.tutorialWordSelection[i - 1].getY() + tutorialHandler.tutorialWordSelection[i - 1].getHeight() / 2f,
							 tutorialHandler.tutorialWordSelection[i].getX() + tutorialHandler.tutorialWordSelection[i].getWidth() / 2f,
							 tutorialHandler.tutorialWordSelection[i].getY() + tutorialHandler.tutorialWordSelection[i].getHeight() / 2f,
							 findwordsGame.intraMatchManager.selectionBallSize * 0.15f);
					shapeRenderer.end();
					Gdx.gl.glDisable( GL20.GL_BLEND );
				}
			}
		}
	}


	/**
	 * Found-word highlights appear only during a drag, and only for words
	 * updateFoundWordsSelection kept for the current selection.
	 */
	private void drawFoundWordsSelection() {

		if(isDragging && currentSelectedWord != null) {
			//draw found words sprites
			for (Sprite[] wordSelection : foundWordsSelection) {
				for (int i = 0; i < wordSelection.length; i++) {
					wordSelection[i].draw(matchWorldBatch);
				}
			}
		}
	}


	/**
	 * Each segment joins the centers of consecutive balls and takes the color of the ball at its
	 * end.
	 */
	private void drawFoundWordsSelectionLines() {

		if(isDragging && currentSelectedWord != null) {
			//draw lines between found words sprites
			for (Sprite[] wordSelection : foundWordsSelection) {
				for (int i = 1; i < wordSelection.length; i++) {
					Gdx.gl.glEnable(GL20.GL_BLEND);
					shapeRenderer.setProjectionMatrix(matchWorldBatch.getProjectionMatrix());
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					shapeRenderer.setColor(wordSelection[i].getColor());
					shapeRenderer.rectLine(wordSelection[i - 1].getX() + wordSelection[i - 1].getWidth() / 2f,
							wordSelection[i - 1].getY() + wordSelection[i - 1].getHeight() / 2f,
							wordSelection[i].getX() + wordSelection[i].getWidth() / 2f,
							wordSelection[i].getY() + wordSelection[i].getHeight() / 2f,
							findwordsGame.intraMatchManager.selectionBallSize * 0.15f);
					shapeRenderer.end();
					Gdx.gl.glDisable(GL20.GL_BLEND);
				}
			}
		}
	}


	/**
	 * Rebuilt from scratch: highlights are cleared, letters reset, and the selected letters turned
	 * white. Each found word's path is compared with the selection position by position, up to the
	 * shorter length. A mismatch drops the word's color entry; otherwise it gets sprites and white
	 * letters. For example, a selection of (2,3),(2,4) matches a word path (2,3),(2,4),(2,5),
	 * while a word starting at (1,1) fails at index 0. An empty selection matches every found
	 * word.
	 */
	private void updateFoundWordsSelection() {
		//reset all world letters color
		foundWordsSelection.clear();
		resetWorldLetterColor();
		setSelectedWordLettersColor();

		//check all found words against current selected word
		for(FindwordsBoardDynamicWordRawData word : findwordsGame.currentMatch.matchFoundWords) {
			boolean validWord = true;
			int i;
			for(i=0; i<word.lineLettersPos.length; i++) {
				if(currentSelectedWord.lineLetters.size() > i) {
					if (word.lineLettersPos[i] != currentSelectedWord.lineLetters.get(i)
							|| word.colLettersPos[i] != currentSelectedWord.colLetters.get(i)
							) {
						validWord = false;
						updateFoundWordsSelectionColors(word.hashCode, true);
						break;
					}
				}
			}
			if(validWord) {
				//prepare selection for found word
				Sprite[] letterSelections = new Sprite[word.lineLettersPos.length];
				// Registers the color entry before any sprite asks getFoundWordSelectionColor for
				// it.
				updateFoundWordsSelectionColors(word.hashCode, false);
				for(i=0; i<word.lineLettersPos.length; i++) {
					Sprite selection = new Sprite(findwordsGame.texManager.matchSelectLetter);
					// The sprite is 10 scaled units smaller than the selection ball and shifted 5
					// units, so it stays centered where the ball would be.
					selection.setSize(findwordsGame.intraMatchManager.selectionBallSize - 10 * screenSizeFactor,
							findwordsGame.intraMatchManager.selectionBallSize - 10 * screenSizeFactor);
					selection.setPosition(worldLetters[word.lineLettersPos[i]][word.colLettersPos[i]].getX()
									+ findwordsGame.intraMatchManager.selectionXPos + 5 * screenSizeFactor,
							worldLetters[word.lineLettersPos[i]][word.colLettersPos[i]].getY()
									+ findwordsGame.intraMatchManager.selectionYPos + 5 * screenSizeFactor);
					Color color = getFoundWordSelectionColor(word.hashCode);
					selection.setColor(color);
					letterSelections[i] = selection;
				}
				foundWordsSelection.add(letterSelections);
				setWordLettersColor(word);
			}
		}
	}


	/**
	 * Turns every letter of the current selection white, so it stays readable over the selection
	 * balls.
	 */
	private void setSelectedWordLettersColor() {
		for(int i=0; i<currentSelectedWord.lineLetters.size(); i++) {//for each selected word letter
			worldLetters[currentSelectedWord.lineLetters.get(i)][currentSelectedWord.colLetters.get(i)].setColor(Color.WHITE);
		}
	}


	/**
	 * Resets every cell, including tutorial and found-word highlights, to letterColor.
	 */
	private void resetWorldLetterColor() {
		for(int line=0; line<worldLetters.length; line++) {
			for(int col=0; col<worldLetters[0].length; col++) {
				worldLetters[line][col].setColor(letterColor);
			}
		}
	}


	private void setWordLettersColor(FindwordsBoardDynamicWordRawData word) {
		for(int i=0; i<word.lineLettersPos.length; i++) {//for each found word letters
			worldLetters[word.lineLettersPos[i]][word.colLettersPos[i]].setColor(Color.WHITE);
		}
	}


	/**
	 * Looks up the word's color index and wraps it with modulo over the color types; with 6 types,
	 * index 8 gives type 2. A word with no entry gets Color.RED.
	 */
	private Color getFoundWordSelectionColor(int hashCode) {
		Color color;
		for(int i=0; i<foundWordsSelectionColors.size(); i++) {
			if(foundWordsSelectionColors.get(i)[0] == hashCode) {
				int colorNum = foundWordsSelectionColors.get(i)[1];
				if(colorNum >= FindwordsSelectionColorType.values().length) {
					colorNum = colorNum % FindwordsSelectionColorType.values().length;
				}
				color = new Color(FindwordsSelectionColorType.values()[colorNum].colorValue);
				return color;
			}
		}
		return Color.RED;
	}


	/**
	 * When adding, a word already in the list keeps its index, so its color stays the same while
	 * the selection changes. A new word is appended with the current list size as its index. A
	 * removal on an empty list does nothing.
	 */
	private void updateFoundWordsSelectionColors(int hashCode, boolean remove) {
		if(!remove || foundWordsSelectionColors.size() != 0) {
			//check if need to remove/update color indexes
			for(int i=0; i<foundWordsSelectionColors.size(); i++) {
				if(foundWordsSelectionColors.get(i)[0] == hashCode) {
					if(remove) {
						foundWordsSelectionColors.remove(i);
					}
					return;
				}
			}

			//need to add found word hashcode in the list
			Integer[] newColor = {hashCode, foundWordsSelectionColors.size()};
			foundWordsSelectionColors.add(newColor);
		}
	}


	/**
	 * Draws the live selection's balls, only during a drag.
	 */
	private void drawCurrentSelection() {
		if(isDragging && currentSelectedWord != null) {
			//draw current word sprites
			for (Sprite selection : currentSelectedWord.selectionSprites) {
				selection.draw(matchWorldBatch);
			}
		}
	}


	/**
	 * Lines between consecutive balls of the live selection, each taking the color of the ball at
	 * its end.
	 */
	private void drawCurrentSelectionLines() {
		if(isDragging && currentSelectedWord != null) {
			//draw lines between current word sprites
			for (int i=1; i<currentSelectedWord.selectionSprites.size(); i++) {
				Gdx.gl.glEnable(GL20.GL_BLEND);
				shapeRenderer.setProjectionMatrix(matchWorldBatch.getProjectionMatrix());
				shapeRenderer.begin( ShapeRenderer.ShapeType.Filled);
				shapeRenderer.setColor( currentSelectedWord.selectionSprites.get(i).getColor());
				shapeRenderer.rectLine(currentSelectedWord.selectionSprites.get(i-1).getX() + currentSelectedWord.selectionSprites.get(i-1).getWidth() / 2f,
						 currentSelectedWord.selectionSprites.get(i-1).getY() + currentSelectedWord.selectionSprites.get(i-1).getHeight() / 2f,
						 currentSelectedWord.selectionSprites.get(i).getX() + currentSelectedWord.selectionSprites.get(i).getWidth() / 2f,
						 currentSelectedWord.selectionSprites.get(i).getY() + currentSelectedWord.selectionSprites.get(i).getHeight() / 2f,
						 findwordsGame.intraMatchManager.selectionBallSize * 0.15f);
				shapeRenderer.end();
				Gdx.gl.glDisable( GL20.GL_BLEND );
			}
		}
	}


	/**
	 * Loops over the raw grid's dimensions, which match worldLetters because populateWorldGrid
	 * sized the array from the same data.
	 */
	private void drawWorldLetters() {
		int numLines = findwordsGame.currentMatch.boardRawData.worldLetters.length;
		int numCols = findwordsGame.currentMatch.boardRawData.worldLetters[0].length;
		for(int line=0; line<numLines; line++) {
			for(int col=0; col<numCols; col++) {
				worldLetters[line][col].draw(matchWorldBatch, 1f);
			}
		}
	}


	/**
	 * Reports a screen view tagged with the board difficulty every three minutes. Any exception is
	 * logged and not thrown, so a reporting failure cannot stop the frame.
	 */
	private void updateMatchAnalyticsIfApplicable() {
		if(lastSentMatchAnalyticsMs + 180_000 <= System.currentTimeMillis()) {
			lastSentMatchAnalyticsMs = System.currentTimeMillis();
			try{
				findwordsGame.runtimeManager.sendAnalyticsScreenView("Match_"+findwordsGame.currentMatch.boardRawData.diffType);
			}catch (Exception e) {
				FindwordsErrorManager.logHandledException("MATCH_TRACK_EXCEPT", e);
			}
		}
	}


	/**
	 * Turns frame deltas into whole seconds played, except during the end animation. A total of 2
	 * s or more is dropped to 0, so a long stall adds no time. While an ad is in the foreground,
	 * the pending second is discarded. For example, deltas 0.4, 0.4 and 0.4 reach 1.2, which adds
	 * one second and leaves 0.2.
	 */
	private void updateClockAndDrawIt(float delta) {
		if(findwordsGame.currentMatch != null && !findwordsGame.currentMatch.isAnimatingMatchEnd) {
			clockTimeAccumulatorSeconds += delta;
			if(clockTimeAccumulatorSeconds < 0) {
				clockTimeAccumulatorSeconds = 0;
			}
			if(clockTimeAccumulatorSeconds >= 2) {
				clockTimeAccumulatorSeconds = 0;//prevent infinite loop
			}
			if(clockTimeAccumulatorSeconds < 1) {
				//do nothing
			}
			else if(findwordsGame.runtimeManager.isAdRunningOnForeground()) {
				clockTimeAccumulatorSeconds = 0;//to prevent a huge delta
			}
			else {
				clockTimeAccumulatorSeconds--;
				findwordsGame.currentMatch.totalSecondsPlayed++;
			}
		}
	}


	/**
	 * A modal is either a base-class dialog or the match-end panel; touch and back handling are
	 * blocked while either is visible.
	 */
	public boolean hasVisibleModalPanel() {
		return hasShowingDialog() || panelMatchEnd.isVisible();
	}


	/**
	 * If the match-end panel is open, closing means leaving the match; otherwise any open dialog
	 * is closed.
	 */
	public void closeAllModalPanel() {
		if(hasVisibleModalPanel()) {
			if (panelMatchEnd.isVisible()) {
				findwordsGame.interMatchManager.exitCurrentMatch();
			} else {
				if (closeShowingDialogfIfOpen()) {
					//nothing
				}
			}
		}
	}


	/**
	 * Runs about once a second, only when ads are not removed. The panel appears once
	 * totalSecondsPlayed is above 2.5, which means from 3 seconds on. The banner is requested
	 * once. The panel height follows the reported banner percentage only when that value changes
	 * and is at least 1; for example, 8% of a 1920 screen gives 153.6.
	 */
	private void updateBannerPanelSizeIfNeeded() {
		if(!findwordsGame.adsManager.isAdsRemoved() && lastUpdateBannerPanelMs + 1000 <= System.currentTimeMillis()) {
			lastUpdateBannerPanelMs = System.currentTimeMillis();
			bottomBannerPanel.setVisible(findwordsGame.currentMatch.totalSecondsPlayed > 2.5f);
			if(FindwordsConfigDebug.is_FORCE_REMOVE_ADS()) {
				bottomBannerPanel.setVisible(false);
			}
			else {
				if(!hasTriedToShowBanner) {
					hasTriedToShowBanner = true;
					findwordsGame.adsManager.showBanner();
				}
				float bannerHeightPercent = findwordsGame.adsManager.getVisibleBannerHeightPercent();
				if(bannerHeightPercent != lastBannerHeightPercent) {
					lastBannerHeightPercent = bannerHeightPercent;
					if(bannerHeightPercent >= 1) {
						bottomBannerPanel.setHeight(getScreenHeight() * bannerHeightPercent / 100);
					}
				}
			}
		}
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


	/**
	 * Releases the two stages and the world batch owned by this instance; the static shapeRenderer
	 * is not disposed here.
	 */
	@Override
	public void dispose() {
		mainStage.dispose();
		endStarStage.dispose();
		matchWorldBatch.dispose();
	}


	public void onModalPanelVisibilityChanged() {
		isPendingModalPanelVisibilityCheck = true;
	}


	@Override
	public boolean onBackPressed() {
		if(!findwordsGame.currentMatch.isAnimatingMatchEnd) {
			if(tutorialHandler != null && tutorialHandler.tutorialState != FindwordsMatchTutorialStateType.FINISHED) {
				resetSelectedWord();
				isDragging = false;
				tutorialHandler.setStateTutorialFinished();
				resetWorldLetterColor();
			}
			else if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
				currentShowingDialog.hide();
				currentShowingDialog.setVisible(false);
				currentShowingDialog.remove();
				currentShowingDialog = null;
			}
			else if(panelMatchEnd != null && panelMatchEnd.isVisible()) {
				findwordsGame.soundManager.playButtonSound();
				findwordsGame.interMatchManager.exitCurrentMatch();
			}
			else {
				exitOngoingMatch();
			}
		}
		return true;
	}


	/**
	 * Clears the live selection, its pointer state and all found-word highlights, including the
	 * color list, so the next drag assigns color indices from zero. It then lays out all
	 * found-word labels without a filter.
	 */
	private void resetSelectedWord() {
		topSelectedWordLabel.setText("");
		currentSelectedWord = null;
		lastTouchLetter = null;
		lastUsedLetter = null;
		foundWordsSelection.clear();
		foundWordsSelectionColors.clear();
		updateWordsPending = true;
		updateFoundWordsIfApplicable("");
	}


	/**
	 * Consumes the menu key without doing anything else.
	 */
	@Override
	public boolean onMenuKeyPressed() {
		return true;
	}


	/**
	 * The header is saved before leaving only when the match has at least one word and is not
	 * animating its end. Exceptions are logged and not thrown, so a failed save still returns
	 * nothing to the caller.
	 */
	public void exitOngoingMatch() {
		try {
			if(!findwordsGame.currentMatch.isAnimatingMatchEnd && findwordsGame.currentMatch.matchFoundWords.size() > 0) {
				//save match before leaving
				findwordsGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
			}

			//back to select board
			findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
		}
		catch (Exception e) {
			FindwordsErrorManager.logHandledException("EXIT_ONGOING_MATCH_EXCEPT", e);
		}
	}


	@Override
	public void onIapPurchaseUpdated() {
	}


	//match end trophy animation
	public void animateTrophyMatchFinished() {
		findwordsGame.currentMatch.isAnimatingMatchEnd = true;
		findwordsGame.currentMatch.matchEndAnimationBeginMs = System.currentTimeMillis();
		float trophyFadeInDuration = 1f;
		float endDelayDuration = 1f;
		float initialDelay = 1f;
		bigStarImage.setColor(1f, 1f, 1f, 0);
		bigStarImage.setVisible(true);
		findwordsGame.soundManager.playWinGameSound();
		bigStarImage.addAction(Actions.sequence(
				 Actions.delay(initialDelay),
				 Actions.fadeIn(trophyFadeInDuration),
				 Actions.delay(endDelayDuration),
				 Actions.run(new Runnable() {
					 @Override
					 public void run() {
						 findwordsGame.currentMatch.isAnimatingMatchEnd = false;
						 bigStarImage.setVisible(false);

						 //show match end panel.
						 panelMatchEnd.showMatchEndPanel(findwordsGame.currentMatch.totalSecondsPlayed);
					 }
				 })
		));
	}


	/**
	 * Called by the input handler with both world and HUD coordinates. A touch-down uses the
	 * high-precision letter lookup and always replaces lastTouchLetter, even with null. Other
	 * events replace it only when the lower-precision lookup finds a cell, so moving between cells
	 * keeps the previous letter. Down and up events also snapshot position, time and letter.
	 */
	public void updateLastTouch(float worldX, float worldY, float hudX, float hudY, FindwordsTouchType touchType) {
		if(findwordsGame.currentMatch != null) {
			lastTouchMs = System.currentTimeMillis();
			lastTouchWorldX = worldX;
			lastTouchWorldY = worldY;
			lastTouchHudX = hudX;
			lastTouchHudY = hudY;
			if (touchType == FindwordsTouchType.TOUCH_DOWN) {//has higher precision
				lastTouchLetter = findwordsGame.intraMatchManager.getLetterByPosition(worldX, worldY, worldLetters, true);
			}
			else if (findwordsGame.intraMatchManager.getLetterByPosition(worldX, worldY, worldLetters, false) != null) {//has lower precision
				lastTouchLetter = findwordsGame.intraMatchManager.getLetterByPosition(worldX, worldY, worldLetters, false);
			}

			if (touchType == FindwordsTouchType.TOUCH_DOWN) {
				lastTouchDownMs = System.currentTimeMillis();
				lastTouchDownWorldX = worldX;
				lastTouchDownWorldY = worldY;
				lastTouchDownHudX = hudX;
				lastTouchDownHudY = hudY;
				lastTouchDownLetter = lastTouchLetter;
			}
			if (touchType == FindwordsTouchType.TOUCH_UP) {
				lastTouchUpMs = System.currentTimeMillis();
				lastTouchUpWorldX = worldX;
				lastTouchUpWorldY = worldY;
				lastTouchUpHudX = hudX;
				lastTouchUpHudY = hudY;
				lastTouchUpLetter = lastTouchLetter;
			}
		}
	}


	/**
	 * A new dialog is shown only when no other dialog is visible; otherwise the request is
	 * dropped.
	 */
	public void showDialog(FindwordsDefaultDialog dialogToShow) {
		if(currentShowingDialog == null || !currentShowingDialog.isVisible()) {
			currentShowingDialog = dialogToShow;
			currentShowingDialog.show(messageStage);
		}
	}


	public boolean hasModalPanelOpen() {
		return false;
	}


	/**
	 * Relies on updateLastTouch having already recorded this touch-down, which the earlier adapter
	 * in the multiplexer does. A drag starts only when the touch is strictly inside the board's
	 * vertical band and landed on a letter. It returns false on every path, so the event is never
	 * marked handled here.
	 */
	public boolean handleTouchDown() {
		if(findwordsGame.currentMatch == null || findwordsGame.currentMatch.isAnimatingMatchEnd
				|| hasVisibleModalPanel() || (tutorialHandler != null && !tutorialHandler.isToucheble())
				|| findwordsGame.runtimeManager.isAdRunningOnForeground()) {
			return false;
		}
		if(lastTouchDownHudY <= boardBkg.getY()) {
			return false;
		}
		if(lastTouchDownHudY >= boardBkg.getTop()) {
			return false;
		}
		if(lastTouchDownLetter != null) {
			isDragging = true;
			currentSelectedWord = new FindwordsMatchSelectedWord();
		}
		return false;
	}


	//returns the next color in cycle
	private Color getNextColor() {
		Color nextColor = FindwordsSelectionColorType.values()[nextColorOrdinal].colorLibgdx;
		nextColorOrdinal++;
		if(nextColorOrdinal > FindwordsSelectionColorType.values().length -1) {
			nextColorOrdinal = 0;//back to first position
		}

		return nextColor;
	}


	/**
	 * Only a touch that started a drag has an effect. The selection is saved before
	 * resetSelectedWord runs, because that reset nulls currentSelectedWord. It returns true only
	 * when a drag was ended.
	 */
	public boolean handleTouchUp() {
		boolean result = false;
		if(findwordsGame.currentMatch == null || findwordsGame.currentMatch.isAnimatingMatchEnd
				|| hasVisibleModalPanel() || (tutorialHandler != null && !tutorialHandler.isToucheble())) {
			return false;
		}
		if(isDragging) {
			isDragging = false;
			updateSelectedWordLabel();//make sure to update selected word
			saveFoundStringIfNeeded(currentSelectedWord);
			resetWorldLetterColor();
			resetSelectedWord();
			result=true;
		}
		return  result;
	}


	/**
	 * Selections shorter than two characters are never submitted. The new label is built from the
	 * last entry in matchFoundWords, which assumes addFoundWordIfValid appended the accepted word
	 * there. The "+n" value is the length of the formatted label text. The match-end check runs
	 * only when the found count exactly equals the difficulty target.
	 */
	private void saveFoundStringIfNeeded(FindwordsMatchSelectedWord selectedWord) {
		if(selectedWord != null && selectedWord.selectedString != null && selectedWord.selectedString.length() > 1) {
			if (findwordsGame.intraMatchManager.addFoundWordIfValid(selectedWord, this)) {

				//play sound if valid
				findwordsGame.soundManager.playFindWordSound();

				//add to labels
				Label lbl = new Label(FindwordsUtil.formatWordToFindString(
						 findwordsGame.currentMatch.matchFoundWords.get(findwordsGame.currentMatch.matchFoundWords.size() - 1).wordString), foundWordsLabelStyle);
				lbl.setFontScale(DEFAULT_FOUND_WORD_SCALE * screenSizeFactor);
				fontLayout.setText(lbl.getStyle().font, lbl.getText());
				lbl.setWidth(fontLayout.width * DEFAULT_FOUND_SIZE_PARAM * screenSizeFactor);
				lbl.setAlignment(Align.left);
				foundWordsLabels.add(lbl);
				foundWordsGroup.addActor(lbl);

				//sort words list
				Collections.sort(foundWordsLabels, new Comparator<Label>() {
					@Override
					public int compare(Label o1, Label o2) {
						return o1.getText().toString().compareTo(o2.getText().toString());
					}
				});

				updateWordsPending = true;
				updateFoundWordsIfApplicable("");

				animateFoundWord("+"+lbl.getText().toString().length());

				//save match
				saveAllMatch();

				//check if match is finished
				if(findwordsGame.currentMatch.foundWordsCount == findwordsGame.selectedDiffType.wordsToFind) {
					findwordsGame.intraMatchManager.checkIfMatchEnded();
				}
			}
		}
	}


	private void animateFoundWord(String foundWordStr) {
		//animating found word
		animFoundWordLabel.setText(foundWordStr);
		foundWordAnimGrp.setPosition(lastTouchUpHudX, lastTouchUpHudY);
		if(foundWordAnimGrp.getRight() >= getScreenWidth()) {
			foundWordAnimGrp.setX(getScreenWidth() - foundWordAnimGrp.getWidth());
		}
		lastFoundWordMs = System.currentTimeMillis();
		foundWordAnimGrp.setVisible(true);
		foundWordAnimGrp.addAction(Actions.sequence(
				 Actions.delay(0.4f),
				 Actions.moveTo(topScoreLabel.getX(), topScoreLabel.getY(), 0.5f),
				 Actions.alpha(0f, 0.1f),
				 Actions.run(new Runnable() {
					 @Override
					 public void run() {
						//check word count
						updateWordCountPending = true;
						updateWordCountLabel(false);
						updateStarContainerSize();
						foundWordAnimGrp.setVisible(false);
						foundWordAnimGrp.setColor(foundWordAnimGrp.getColor().r, foundWordAnimGrp.getColor().g, foundWordAnimGrp.getColor().b, 1f);
					 }
				 }),
				 Actions.visible(false)
		));
	}


	/**
	 * Returns false in every case, so drag events are not consumed here; selection progress comes
	 * from updateLastTouch and updateSelectedWordLabel.
	 */
	public boolean handleTouchDraggedOnGrid() {
		if(findwordsGame.currentMatch == null) {
			return false;
		}
		return false;
	}


	/**
	 * A full save: header first, then the found-words list.
	 */
	public void saveAllMatch() {
		findwordsGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
		findwordsGame.interMatchManager.saveCurrentMatchWordsOnly();
	}


	/**
	 * Shows a one-time tip the first time a player enters Medium, Hard or Insane, recorded in
	 * preferences so it appears once; Easy has no tip.
	 */
	private void notifyForFirstTimeInDiffLevelIfApplicable() {
		//check to show tips for difficulty levels
		switch (findwordsGame.selectedDiffType) {
			case MEDIUM:
				if(!findwordsGame.prefsManager.hasEverPlayedMedium()) {
					showToast(findwordsGame.translationManager.getFirsTimeMediumToastText());
					findwordsGame.prefsManager.setAlreadyPlayedMedium();
				}
			break;
			case HARD:
				if(!findwordsGame.prefsManager.hasEverPlayedHard()) {
					showToast(findwordsGame.translationManager.getFirsTimeHardToastText());
					findwordsGame.prefsManager.setAlreadyPlayedHard();
				}
			break;
			case INSANE:
				if(!findwordsGame.prefsManager.hasEverPlayedInsane()) {
					showToast(findwordsGame.translationManager.getFirsTimeInsaneToastText());
					findwordsGame.prefsManager.setAlreadyPlayedInsane();
				}
			break;
		}
	}


	/**
	 * The duration scales with the growth, so widening across all three star widths takes 8 s. For
	 * example, growing 9.35 with 18.7-unit stars takes 8 * 9.35 / 56.1 = 1.33 s. Afterwards a star
	 * may light up, and a tutorial waiting on the first word moves to its next state.
	 */
	private void animateStarContainer(float newSize) {
		//calculate animation duration based on delta size
		float duration = 8f * (newSize - starsContainer.getWidth()) / (matchStarWidth * 3);
		starsContainer.addAction(Actions.sequence(
				 Actions.sizeTo(newSize, starsContainer.getHeight(), duration),
				 Actions.run(new Runnable() {
					 @Override
					 public void run() {
						 checkCompleteStarAnimation();//will check stars to shine

						 if(tutorialHandler != null && tutorialHandler.tutorialState == FindwordsMatchTutorialStateType.SHOWING_WORD_TO_SELECT) {
							 tutorialHandler.nextTutotialState();
						 }
					 }
				 })
		));
	}


	/**
	 * Lights at most one star per call: the first one still below full alpha whose threshold the
	 * container width has reached. The thresholds include the same 2- and 4-unit gaps used in
	 * calculateStarContainerSize.
	 */
	private void checkCompleteStarAnimation() {
		if(matchStarOne.getColor().a < 1f && starsContainer.getWidth() >= matchStarWidth) {
			animateScoreStar(matchStarOne);
		}
		else if(matchStarTwo.getColor().a < 1f && starsContainer.getWidth() >= (2 * matchStarWidth + 2 * screenSizeFactor)) {
			animateScoreStar(matchStarTwo);
		}
		else if(matchStarThree.getColor().a < 1f && starsContainer.getWidth() >= (3 * matchStarWidth + 4 * screenSizeFactor)) {
			animateScoreStar(matchStarThree);
		}
	}


	/**
	 * Places the shine over the star in HUD coordinates, fades the star to full alpha, pulses the
	 * shine up and down to zero, then hides it. The star sound is skipped once the match is
	 * finished.
	 */
	private void animateScoreStar(Image matchStar) {
		starShine.setX(starsContainer.getX() + matchStar.getX() + (matchStarWidth - starShine.getWidth()) / 2f);
		starShine.setVisible(true);
		matchStar.addAction(Actions.alpha(1f, 0.4f));
		starShine.addAction(Actions.sequence(
				 Actions.scaleBy(matchStarWidth * 0.15f, matchStarWidth * 0.15f, 0.5f),
				 Actions.scaleTo(0f, 0f, 0.5f),
				 Actions.visible(false)
		));
		if(!findwordsGame.currentMatch.finished) {
			findwordsGame.soundManager.playStarSound();
		}
	}


	/**
	 * Scales the selected-word text to fill the label width, capped at the default selected-word
	 * scale. For example, a 400-wide label with text measuring 800 gets scale 0.5, unless the cap
	 * is lower.
	 */
	public void updateSelectedWordFontScale() {
		fontLayout.setText(topSelectedWordLabel.getStyle().font, topSelectedWordLabel.getText());
		float fontScale = topSelectedWordLabel.getWidth()/ fontLayout.width;
		if(fontScale > DEFAULT_SELECTED_WORD_SCALE * screenSizeFactor) {
			fontScale = DEFAULT_SELECTED_WORD_SCALE * screenSizeFactor;
		}
		topSelectedWordLabel.setFontScale(fontScale);
	}
}
