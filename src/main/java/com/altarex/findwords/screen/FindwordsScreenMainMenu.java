/*
 * Builds and runs the main menu, with a background, a bottom language bar with previous and next
 * arrows, a sound toggle, a play button and Google Play Games buttons that are created lazily.
 * showInner lays out the widgets and shows the saved language. Arrow clicks go through
 * updateSelectedLanguage, which saves a new language, reloads its textures and reopens this
 * screen. Each frame, renderInner asks the purchase runtime to refresh at most every 5000 ms,
 * draws the stage, then at most every 300 ms makes the Play Games buttons match the login state.
 * onBackPressed closes an open dialog first and only exits the app when none is showing.
 */
package com.altarex.findwords.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsGamesLoginDesireType;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.dialog.FindwordsDefaultDialog;
import com.altarex.findwords.util.FindwordsConfigDebug;

public class FindwordsScreenMainMenu extends FindwordsBaseScreen {
	
	/**
	 * Time in ms of the last purchase refresh request. It starts at 0, so the first rendered frame
	 * always triggers a refresh.
	 */
	private long lastRefreshPurchasesMs;
	/**
	 * Time in ms of the last Play Games button update. It starts at 0, so the first eligible frame
	 * builds and updates the buttons.
	 */
	private long lastGooglePlayGamesCheckMs;

	//assets
	private Image backgroundImage;
	private Button btnPlay;
	private Button btnNextLang;
	private Button btnPrevLang;
	private Button btnToggleSound;
	/**
	 * The three Play Games buttons stay null until buildGooglePlayGamesButtonIfNeeded runs, which
	 * only happens when the runtime reports Play Games support.
	 */
	private Button btnGooglePlayGamesLogin;
	private Button btnGooglePlayGamesLogout;
	private Button btnGooglePlayGamesAchievements;
	
	private Image selectLanguageBkg;
    private Label selectLanguageLabel;
	
	/**
	 * Stays false during showInner's first updateSelectedLanguage call, so showing the saved
	 * language never reopens the screen. An arrow click sets it to true, so a real change reloads
	 * the menu.
	 */
	private boolean changedLang = false;
	
	public FindwordsScreenMainMenu(FindwordsGame findwordsGame){
		super(findwordsGame, FindwordsScreenType.MAIN_MENU);
	}
	
	@Override
	public void showInner(){
		
		// recentlyFinishedBoardNums is reset to -1 here, so it is never carried over after
		// reaching the menu.
		findwordsGame.texManager.disposeSplashTexturesIfApplicable();
		findwordsGame.recentlyFinishedBoardNums = -1;
		
		findwordsGame.texManager.loadMainMenuTextures();
		FindwordsLanguageType textureLang = findwordsGame.prefsManager.getLastSelectedLanguage();
		findwordsGame.texManager.loadCommonLangTextures(textureLang);
		findwordsGame.adsManager.hideBanner();
		
		//prepare input processor
		InputMultiplexer multiplexer = new InputMultiplexer();
		// The back key handler is added before the stage, so it sees key events first.
		multiplexer.addProcessor(findwordsGame.backKeyHandler);
		multiplexer.addProcessor(mainStage);
		Gdx.input.setInputProcessor(multiplexer);
		
		FindwordsLanguageType lastSelectedLang = findwordsGame.prefsManager.getLastSelectedLanguage();
		
		//background
		backgroundImage = new Image(findwordsGame.texManager.commonBkg);
		backgroundImage.setSize(getScreenWidth(), getScreenHeight());
		mainStage.addActor(backgroundImage);
		
		// label language bkg
		selectLanguageBkg = new Image(findwordsGame.texManager.commonWhiteBkg);
		// The bar is 20*f wider than the screen and starts at -10*f, so it overhangs 10*f on each
		// side. Its y of -2% of its height pushes it slightly below the bottom edge. For f=1 on a
		// 480-wide screen, it is 500x70 at (-10, -1.4).
		selectLanguageBkg.setSize(getScreenWidth() + 20f*screenSizeFactor, 70f*screenSizeFactor);
		selectLanguageBkg.setPosition(-10f*screenSizeFactor, -selectLanguageBkg.getHeight()*0.02f);
		selectLanguageBkg.setColor(0, 0, 0, 0.8f);
		mainStage.addActor(selectLanguageBkg);
		
		//btn previous language
		btnPrevLang = new Button(
				new Image(findwordsGame.texManager.commonBtnPrevPage.get(0)).getDrawable(),
				new Image(findwordsGame.texManager.commonBtnPrevPage.get(1)).getDrawable()
		);
        // The arrow buttons are square, with a side equal to the bar height. Prev sits at the
        // origin and next at the right edge.
        btnPrevLang.setSize(selectLanguageBkg.getHeight(), selectLanguageBkg.getHeight());
        btnPrevLang.setPosition(0f, 0f);
        btnPrevLang.addListener(new ClickListener(){
        	@Override
        	public void clicked(InputEvent event, float x, float y){
        		findwordsGame.soundManager.playSelectLangSound();
        		// Set before the update so that a new language makes updateSelectedLanguage reopen
        		// the menu with the new textures.
        		changedLang = true;
        		// Passing true walks backwards through the valid languages, while the next button
        		// passes false.
        		updateSelectedLanguage(getNextLang(findwordsGame.selectedLangType, true));
        	}
        });
        mainStage.addActor(btnPrevLang);
        
        // btn next language
        btnNextLang = new Button(
        		new Image(findwordsGame.texManager.commonBtnNextPage.get(0)).getDrawable(),
        		new Image(findwordsGame.texManager.commonBtnNextPage.get(1)).getDrawable()
        );
        btnNextLang.setSize(btnPrevLang.getWidth(), btnPrevLang.getHeight());
        btnNextLang.setPosition(getScreenWidth() - btnNextLang.getWidth(), btnPrevLang.getY());
        btnNextLang.addListener(new ClickListener(){
        	@Override
        	public void clicked(InputEvent event, float x, float y){
        		findwordsGame.soundManager.playSelectLangSound();
        		changedLang = true;
        		updateSelectedLanguage(getNextLang(findwordsGame.selectedLangType, false));
        	}
        });
        mainStage.addActor(btnNextLang);
        
        //label selected language
        final Label.LabelStyle selectLanguageLabelStyle = new Label.LabelStyle(findwordsGame.texManager.fontRoboto, Color.WHITE);
        // The single space gives the label a line height while it is being positioned below. The
        // real language name is set later by updateSelectedLanguage.
        selectLanguageLabel = new Label(" ", selectLanguageLabelStyle);
        selectLanguageLabel.setFontScale(0.95f * screenSizeFactor);
        // The label spans exactly the gap between the two arrows.
        selectLanguageLabel.setWidth(btnNextLang.getX() - btnPrevLang.getRight());
        // The label is centred vertically on the arrow height, then raised by 5% of the bar
        // height.
        selectLanguageLabel.setPosition( 
        		btnPrevLang.getRight(), 
        		btnPrevLang.getY() + (btnNextLang.getHeight() - selectLanguageLabel.getHeight())/2f + selectLanguageBkg.getHeight()*0.05f 
        );
        selectLanguageLabel.setAlignment(Align.center);
        mainStage.addActor(selectLanguageLabel);
        
        //update selection language
        updateSelectedLanguage(lastSelectedLang);
        
        //toggle sound checkbox
        btnToggleSound = new Button(
        		new Image(findwordsGame.texManager.mainMenuTopBtnSound.get(0)).getDrawable(),
        		new Image(findwordsGame.texManager.mainMenuTopBtnSound.get(2)).getDrawable(), 
        		new Image(findwordsGame.texManager.mainMenuTopBtnSound.get(1)).getDrawable()
        );
        // The constructor order is up, down, checked, so texture 2 is the pressed image and
        // texture 1 is the checked, sound-on image.
        btnToggleSound.setSize(screenSizeFactor * 92f, screenSizeFactor * 92f);
        btnToggleSound.setPosition(0, getScreenHeight() - btnToggleSound.getHeight());
		mainStage.addActor(btnToggleSound);
        
        btnToggleSound.addListener(new ClickListener(){
        	@Override 
        	public void clicked(InputEvent event, float x, float y){
        		// Button's own click listener is added in its constructor and runs before this
        		// one. The checked state read here is therefore already toggled. Clicks made while
        		// an ad is in the foreground save nothing.
        		if (!findwordsGame.runtimeManager.isAdRunningOnForeground()){
        			readSoundCheckboxAndSaveToPrefs();
        			if (FindwordsConfigDebug.is_DEBUG_FORCE_SHOW_RATING()) {
						askForRatingIfApplicable();
					}
        		}
        	}
        });
        // setChecked fires a change event, not a click, so restoring the saved value here does not
        // write it back to the prefs.
        readSoundPrefsAndSetToCheckbox();
        
        
        
        //play button
        btnPlay = new Button(
        		new Image(findwordsGame.texManager.commonBtnPlay.get(0)).getDrawable(),
        		new Image(findwordsGame.texManager.commonBtnPlay.get(1)).getDrawable()
        );
        // The play button is centred horizontally and placed 50*f above the top of the language
        // bar.
        btnPlay.setSize(188.59999f * screenSizeFactor, 98.4f * screenSizeFactor);
        btnPlay.setPosition((getScreenWidth() - btnPlay.getWidth())/2f, selectLanguageBkg.getTop() + 50f*screenSizeFactor);
        btnPlay.addListener(new ClickListener(){
        	@Override 
        	public void clicked(InputEvent event, float x, float y){
        		findwordsGame.soundManager.playButtonSound();
				// The difficulty is looked up first because the page number below is stored per
				// difficulty and language.
				findwordsGame.selectedDiffType = findwordsGame.prefsManager.getLastSelectedDifficult(findwordsGame.selectedLangType);
				findwordsGame.selectedBoardPageNumber = findwordsGame.prefsManager.getSelectionPageNumber(findwordsGame.selectedDiffType, findwordsGame.selectedLangType);
        		findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
        	}
        });
        mainStage.addActor(btnPlay);
        
        
        
        //for debug purposes only
        mainStage.setDebugAll(false);
		
	}	
	
	/**
	 * Holds the selected language in both the game and the prefs, and updates the label. Textures
	 * are reloaded and the screen reopened only when the prefs held a different language.
	 */
	protected void updateSelectedLanguage(FindwordsLanguageType newLangType) {
        
		//send event for language change
        if (findwordsGame.selectedLangType != null && findwordsGame.selectedLangType != newLangType) {
			findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.CHANGED_LANGUAGE);
		}
        
        findwordsGame.selectedLangType = newLangType;
		selectLanguageLabel.setText(newLangType.languageName);
		
		// Compared against the prefs, not the game field, because the game field was already
		// overwritten just above.
		if (findwordsGame.prefsManager.getLastSelectedLanguage() != newLangType) {
			findwordsGame.prefsManager.setLastSelectedLanguage(newLangType);
			findwordsGame.texManager.loadCommonLangTextures(newLangType);
			if (changedLang) {
				// Reopening the menu rebuilds every widget with the textures just loaded for the
				// new language.
				findwordsGame.setCurrentScreen(FindwordsScreenType.MAIN_MENU);
			}
		}		
	}
	
	protected FindwordsLanguageType getNextLang(FindwordsLanguageType currentLang, boolean prevLang) {
		return FindwordsLanguageType.getNextValidLang(currentLang, prevLang);
	}
	
	@Override
	public void sendAnalyticsScreen() {
	}
	
	@Override
	public void renderInner(float delta){
		
		// Runs before drawing, but at most once per 5000 ms. For example, with a last refresh at
		// 10000, nothing happens until the clock reaches 15000.
		processPurchasesIfNeeded();

		//clean screen
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		//act
		mainStage.act(delta);
		
		//draw
		mainStage.draw();
		
		// Runs after drawing, so buttons created here first appear on the next frame.
		updateGooglePlayGamesButtonIfApplicable();
	}

	private void updateGooglePlayGamesButtonIfApplicable() {
		// The check is throttled to one run per 300 ms and skipped entirely on runtimes without
		// Play Games.
		if (findwordsGame.runtimeManager.hasGooglePlayGamesImplemented() && lastGooglePlayGamesCheckMs + 300 <= System.currentTimeMillis()) {
			this.lastGooglePlayGamesCheckMs = System.currentTimeMillis();
			
			//create if needed
			this.buildGooglePlayGamesButtonIfNeeded();
			
			//update visibility
			if(findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN) {
				btnGooglePlayGamesLogin.setVisible(false);
				btnGooglePlayGamesLogout.setVisible(true);
				btnGooglePlayGamesAchievements.setVisible(true);
			} else if(findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOGGING_IN) {
				btnGooglePlayGamesLogin.setVisible(false);
				btnGooglePlayGamesLogout.setVisible(false);
				btnGooglePlayGamesAchievements.setVisible(false);
			} else {
				btnGooglePlayGamesLogin.setVisible(true);
				btnGooglePlayGamesLogout.setVisible(false);
				btnGooglePlayGamesAchievements.setVisible(false);
			}
		}
	}

	private void buildGooglePlayGamesButtonIfNeeded() {
		// Only the login button is checked, because all three buttons are created together in this
		// block.
		if (btnGooglePlayGamesLogin == null) {
			
			//login
			btnGooglePlayGamesLogin = new Button(
	        		new TextureRegionDrawable(findwordsGame.texManager.mainMenuBtnLoginGPG.get(0)), 
	        		new TextureRegionDrawable(findwordsGame.texManager.mainMenuBtnLoginGPG.get(1))
	        );
			btnGooglePlayGamesLogin.setSize(btnToggleSound.getWidth(), btnToggleSound.getHeight());
			// Top-right corner, mirroring the sound toggle on the left and matching its size.
			btnGooglePlayGamesLogin.setPosition(getScreenWidth() - btnGooglePlayGamesLogin.getWidth(), getScreenHeight() - btnGooglePlayGamesLogin.getHeight());
			// Starts hidden, and the caller sets the correct visibility straight after.
			btnGooglePlayGamesLogin.setVisible(false);
			mainStage.addActor(btnGooglePlayGamesLogin);
			btnGooglePlayGamesLogin.addListener(new ClickListener(){
		        @Override 
		        public void clicked(InputEvent event, float x, float y){
		        	// The wish to log in is stored first, so initializeGooglePlayGamesIfApplicable
		        	// will try to log in again on later starts.
		        	findwordsGame.prefsManager.setGooglePlayGamesWantsToLogin(FindwordsGamesLoginDesireType.WANT_TO_LOGIN);
		        	findwordsGame.runtimeManager.loginToGooglePlayGames();
		        }
		    });
			
			//achievements
			btnGooglePlayGamesAchievements = new Button(
	        		new TextureRegionDrawable(findwordsGame.texManager.mainMenuBtnLoginGPG.get(0)), 
	        		new TextureRegionDrawable(findwordsGame.texManager.mainMenuBtnLoginGPG.get(1))
	        );
			btnGooglePlayGamesAchievements.setSize(btnGooglePlayGamesLogin.getWidth(), btnGooglePlayGamesLogin.getHeight());
			btnGooglePlayGamesAchievements.setPosition(
					getScreenWidth() - btnGooglePlayGamesAchievements.getWidth(), 
					getScreenHeight() - btnGooglePlayGamesAchievements.getHeight()
			);
			btnGooglePlayGamesAchievements.setVisible(false);
			mainStage.addActor(btnGooglePlayGamesAchievements);
			btnGooglePlayGamesAchievements.addListener(new ClickListener(){
		        @Override 
		        public void clicked(InputEvent event, float x, float y){
		        	findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.OPENED_ACHIEVEMENTS_PANEL);
		        	findwordsGame.runtimeManager.openGamesApiAchievements();
		        }
		    });
			
			//logout
			btnGooglePlayGamesLogout = new Button(
	        		new TextureRegionDrawable(findwordsGame.texManager.commonBtnLogoutGPG.get(0)),
	        		new TextureRegionDrawable(findwordsGame.texManager.commonBtnLogoutGPG.get(1))
	        );
			// The height is derived from the width by a fixed factor rather than copying the login
			// button's square size.
			btnGooglePlayGamesLogout.setSize(btnGooglePlayGamesLogin.getWidth(), btnGooglePlayGamesLogin.getWidth() * 0.60544217f);
			// Placed 5*f below the login spot and shifted 6*f past the right edge.
			btnGooglePlayGamesLogout.setPosition(
					getScreenWidth() - btnGooglePlayGamesLogout.getWidth() + 6f * screenSizeFactor, 
					btnGooglePlayGamesLogin.getY() - 5f*screenSizeFactor - btnGooglePlayGamesLogout.getHeight()
			);
			btnGooglePlayGamesLogout.setVisible(false);
			mainStage.addActor(btnGooglePlayGamesLogout);
			btnGooglePlayGamesLogout.addListener(new ClickListener(){
				@Override 
				public void clicked(InputEvent event, float x, float y){
					// Storing DONT_WANT_TO_LOGIN makes later starts skip the automatic login.
					findwordsGame.prefsManager.setGooglePlayGamesWantsToLogin(FindwordsGamesLoginDesireType.DONT_WANT_TO_LOGIN);
					findwordsGame.runtimeManager.logoutFromGooglePlayGames();
				}
			});
		}
	}
	
	@Override
	public void onScreenInitialized() {
		// The toggle is re-synced from the prefs once the screen is initialized, in addition to
		// the sync in showInner.
		readSoundPrefsAndSetToCheckbox();
		initializeGooglePlayGamesIfApplicable();
	}
	
	private void initializeGooglePlayGamesIfApplicable() {
		// Acts only in LOADING_GAME or DISCONNECTED_RETRY_WHEN_POSSIBLE, so it has no effect while
		// already logged in or logging in. Any stored desire other than DONT_WANT_TO_LOGIN,
		// including WANT_TO_LOGIN, starts a login.
		if (findwordsGame.runtimeManager.hasGooglePlayGamesImplemented() && 
				(findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.LOADING_GAME 
				|| findwordsGame.googlePlayGamesLoginState == FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE)) {
			FindwordsGamesLoginDesireType loginDesireType = findwordsGame.prefsManager.getGooglePlayGamesLoginDesire();
			if (loginDesireType == FindwordsGamesLoginDesireType.DONT_WANT_TO_LOGIN) {
				// With this state the update loop shows the login button, so the user can still
				// log in by hand.
				findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.DONT_WANT_TO_LOGIN;
			} else {
				findwordsGame.runtimeManager.loginToGooglePlayGames();
			}
		}
		
	}
	
	private void processPurchasesIfNeeded(){
		
		if (lastRefreshPurchasesMs + 5000 <= System.currentTimeMillis()) {
			lastRefreshPurchasesMs = System.currentTimeMillis();
			findwordsGame.runtimeManager.getIapRuntime().onPointThatCanRefreshPurchases();
		}
	}
	
	@Override
	public void resize(int width, int height) {
		// Passing true re-centres the camera on the new viewport size.
		mainStage.getViewport().update(width, height, true);
	}
	
	@Override
	public void hide() {}
	@Override
	public void pause() {}
	@Override
	public void resume() {}

	@Override
	public void dispose() {
		mainStage.dispose();
	}
	
	@Override
	public boolean onBackPressed(){

		// A visible dialog is hidden, removed from the stage and cleared, so the next back press
		// exits. The method always returns true, so the back key is consumed in both cases.
		if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
			currentShowingDialog.hide();
			currentShowingDialog.setVisible(false);
			currentShowingDialog.remove();
			currentShowingDialog = null;
		} else {
			Gdx.app.exit();
		}
		
		return true;
	}

	@Override
	public void onIapPurchaseUpdated() {
	}

	public void showDialog(final FindwordsDefaultDialog dialogToShow) {
		// A new dialog is ignored while another is visible. It is only accepted when none is set
		// or the current one is hidden.
		if (currentShowingDialog == null || !currentShowingDialog.isVisible()){
			currentShowingDialog = dialogToShow;
			currentShowingDialog.show(mainStage);
		}
	}
	
	//sound prefs
	private void readSoundCheckboxAndSaveToPrefs(){
		findwordsGame.prefsManager.setSoundEffectsOn(btnToggleSound.isChecked());
	}
	
	private void readSoundPrefsAndSetToCheckbox(){
		btnToggleSound.setChecked(findwordsGame.prefsManager.isSoundEffectsOn());
	}

}
