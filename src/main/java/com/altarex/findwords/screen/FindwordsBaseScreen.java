/*
 * Provides the shared base for the game's libGDX screens. Each screen owns two ScreenViewport
 * stages: mainStage for content and the toast, and messageStage for dialogs. show computes a scale
 * factor, runs the subclass's showInner, replays a recent toast and sends analytics. render
 * delegates to renderInner and fires onScreenInitialized once, after the first frame. The class
 * also decides whether the rating prompt is due, using counters from the preferences manager.
 */
package com.altarex.findwords.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.dialog.FindwordsDefaultDialog;
import com.altarex.findwords.util.FindwordsConfigDebug;

public abstract class FindwordsBaseScreen implements Screen {

	/**
	 * These are static so a toast outlives the screen that showed it, and the next screen's show
	 * can repeat it.
	 */
	private static String lastShownToastText;
	private static long lastShownToastMs;


	public float screenSizeFactor = 1f;
	protected final FindwordsGame findwordsGame;
	public final FindwordsScreenType screenType;
	public final Stage mainStage;
	public final Stage messageStage;

	/**
	 * Only one dialog is tracked at a time, and closeShowingDialogfIfOpen clears this reference.
	 */
	public FindwordsDefaultDialog currentShowingDialog = null;
	protected Group toastContainer;
	private Label toastLabel;

	public FindwordsBaseScreen(final FindwordsGame newFindwordsGame, final FindwordsScreenType screenType) {
		findwordsGame = newFindwordsGame;
		this.screenType = screenType;
		mainStage = new Stage(new ScreenViewport());
		messageStage = new Stage(new ScreenViewport());
		mainStage.setDebugAll(false);
	}

	@Override public final void show() {
		// The scale is relative to a 480x800 layout. For example, a 720x1280 stage gives
		// min(1280/800, 720/480) = min(1.6, 1.5) = 1.5.
		screenSizeFactor = Math.min(getScreenHeight() / 800f, getScreenWidth() / 480f);
		showInner();

		mainStage.setDebugAll(false);

		// A toast shown less than 2000 ms ago is shown again on the new screen; null or empty text
		// is skipped. Replaying resets lastShownToastMs, so the 2-second window starts over.
		if ((FindwordsBaseScreen.lastShownToastMs + 2000 > System.currentTimeMillis()) && FindwordsBaseScreen.lastShownToastText != null && FindwordsBaseScreen.lastShownToastText.length() > 0) {
			showToast(FindwordsBaseScreen.lastShownToastText);
		}

		sendAnalyticsScreen();
	}
	@Override public final void render(final float delta) {
		renderInner(delta);
		// The flag is set before the callback, so onScreenInitialized runs exactly once, after the
		// first renderInner has drawn.
		if (!isScreenInitialized) {
			isScreenInitialized = true;
			onScreenInitialized();
		}
	}

	public boolean onMenuKeyPressed() {
		return false;
	}

	public abstract void showInner();
	public abstract void renderInner(float delta);
	public abstract boolean onBackPressed();
	public abstract void sendAnalyticsScreen();
	public abstract void onIapPurchaseUpdated();

	private boolean isScreenInitialized = false;
	public abstract void onScreenInitialized();

	public void showToast(final String toastText) {
		createToastIfNeeded();

		// The toast sits 30 scaled units above any banner. The main menu instead places it at
		// mid-screen minus twice its height.
		toastContainer.setY(getBannerHeight() + 30f * screenSizeFactor);
		if (screenType == FindwordsScreenType.MAIN_MENU) {
			toastContainer.setY(getScreenHeight() / 2f - toastContainer.getHeight() * 2f);
		}
		toastLabel.setText(toastText);
		lastShownToastText = toastText;
		lastShownToastMs = System.currentTimeMillis();
		// A toast still fading is replaced, not overlapped.
		toastContainer.clearActions();
		// The timeline is a 0.5 s wait, a 0.5 s fade-in, 1.5 s fully shown and a 0.5 s fade-out, 3
		// s in all. The group stays on the stage at alpha 0 afterwards.
		toastContainer.addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(1f, 0.5f), Actions.delay(1.5f), Actions.alpha(0f, 0.5f)));
	}

	/**
	 * Returns 0 here; subclasses with a banner can override it to lift the toast.
	 */
	protected int getBannerHeight() {
		return 0;
	}

	/**
	 * The toast is built on the first showToast call only. Its sizes use the screenSizeFactor in
	 * effect at that moment and are not recomputed later.
	 */
	private void createToastIfNeeded() {
		if (toastContainer == null) {

			final float toastWidth = 1f * (mainStage.getWidth());

			toastContainer = new Group();

			final Image toastbkg = new Image(findwordsGame.texManager.commonWhiteBkg);
			toastbkg.setSize(toastWidth, 80f * screenSizeFactor);
			toastbkg.setPosition(0, 0);
			toastbkg.setColor(0, 0, 0, 0.8f);
			toastContainer.setHeight(toastbkg.getHeight());
			toastContainer.addActor(toastbkg);

			final Image toastGuy = new Image(findwordsGame.texManager.commonToastGuy);
			// The figure is 40 scaled units taller than the background and is centred vertically,
			// so it overhangs the background equally above and below.
			toastGuy.setSize(toastbkg.getHeight() * 0.71f + 40f * screenSizeFactor, toastbkg.getHeight() + 40f * screenSizeFactor);
			toastGuy.setPosition(screenSizeFactor * 20f, (toastbkg.getHeight() - toastGuy.getHeight()) / 2f);
			toastContainer.addActor(toastGuy);

			toastContainer.setPosition(0, 20f);
			mainStage.addActor(toastContainer);
			toastContainer.setZIndex(98);

			final Label.LabelStyle labelStyle = new Label.LabelStyle();
			labelStyle.font = findwordsGame.texManager.fontRoboto;
			labelStyle.fontColor = Color.WHITE;

			toastLabel = new Label("", labelStyle);
			toastLabel.setAlignment(Align.left);
			toastLabel.setFontScale(0.7f * screenSizeFactor);
			toastLabel.setWrap(true);
			toastLabel.setSize(toastbkg.getWidth() - toastGuy.getRight() - 25f * screenSizeFactor, toastbkg.getHeight());
			toastLabel.setPosition(toastGuy.getRight() + 15f * screenSizeFactor, toastbkg.getY());
			toastContainer.addActor(toastLabel);

			// The toast starts fully transparent and ignores touches, so it never blocks input to
			// actors beneath it.
			toastContainer.setColor(1, 1, 1, 0);
			toastContainer.setTouchable(Touchable.disabled);
		}
	}

	/**
	 * Returns true only when a visible dialog was hidden and detached. A dialog that is already
	 * invisible keeps its reference.
	 */
	public boolean closeShowingDialogfIfOpen() {
		boolean closed = false;
		if (currentShowingDialog != null && currentShowingDialog.isVisible()) {
			currentShowingDialog.hide();
			currentShowingDialog.setVisible(false);
			currentShowingDialog.remove();
			currentShowingDialog = null;

			closed = true;
		}
		return closed;
	}

	public float getScreenHeight() {
		return mainStage.getHeight();
	}

	public float getScreenWidth() {
		return mainStage.getWidth();
	}



	/**
	 * The debug flag forces this to true. Otherwise the prompt is not due if rating is finished or
	 * fewer than 5 matches are done. It is also not due within 99 hours of the last "remind me
	 * later", or 198 hours once that count exceeds 2. Example: count 3 and the last reminder 150
	 * hours ago gives 150 < 198, so not pending.
	 */
	public boolean isAskForRatingPending() {
		boolean pending = true;
		if (!FindwordsConfigDebug.is_DEBUG_FORCE_SHOW_RATING()) {
			if (findwordsGame.prefsManager.isRatingFinished()) {
				pending = false;
			}
			else if (findwordsGame.prefsManager.getNumberOfMatchesFinished() < 5) {
				pending = false;
			}
			else {
				// 99 hours is 356,400,000 ms, which fits in an int before widening, so it does not
				// overflow.
				long delayForRemindMeLaterMs = 1000 * 60 * 60 * 99;
				if (findwordsGame.prefsManager.getRemindMeLaterCount() > 2) {
					delayForRemindMeLaterMs *= 2;
				}

				final long lastRemindMeLaterMs = findwordsGame.prefsManager.getRateLastRemindMeLater();
				if (lastRemindMeLaterMs + delayForRemindMeLaterMs > System.currentTimeMillis()) {
					pending = false;
				}
			}
		}

		return pending;
	}

	public boolean hasShowingDialog() {
		return currentShowingDialog != null && currentShowingDialog.isVisible();
	}

	public boolean askForRatingIfApplicable() {
		boolean shown = false;

		if (isAskForRatingPending()) {
			shown = true;

			closeShowingDialogfIfOpen();

			// Both buttons play a sound and close the dialog first, then post the game callback to
			// the main thread.
			currentShowingDialog = new FindwordsDefaultDialog(findwordsGame, findwordsGame.translationManager.getRateGameTitle(), findwordsGame.translationManager.getRateGameText())
				.addYesNoButtons(new ClickListener() {
					@Override public void clicked(final InputEvent event, final float x, final float y) {
						findwordsGame.soundManager.playButtonSound();
						closeShowingDialogfIfOpen();
						findwordsGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
							@Override public void run() {
								findwordsGame.userAcceptedToRate();
							}
						});
					}
				}, new ClickListener() {
					@Override public void clicked(final InputEvent event, final float x, final float y) {
						findwordsGame.soundManager.playButtonSound();
						closeShowingDialogfIfOpen();
						findwordsGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
							@Override public void run() {
								findwordsGame.userAskedToRemindLaterRate();
							}
						});
					}
				})
				.show(messageStage);

		}

		return shown;
	}
}
