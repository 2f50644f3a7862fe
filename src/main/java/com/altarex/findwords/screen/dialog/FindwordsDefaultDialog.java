/*
 * Shows a full-screen scene2d group with a title and a wrapped message over a dark panel,
 * optionally with a no/yes button pair, while a static field tracks the one dialog most recently
 * shown. The constructor takes its sizes from the game's current screen, which must be a
 * FindwordsBaseScreen or the cast fails. show removes any tracked dialog before adding this one to
 * the given stage. hide makes this dialog invisible and, if it is the tracked one, also removes it
 * and clears the field.
 */
package com.altarex.findwords.screen.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.screen.FindwordsBaseScreen;

public class FindwordsDefaultDialog extends Group {

	/**
	 * Static, so it is shared by all instances across screens; show sets it, and replacing or
	 * hiding that dialog clears it.
	 */
	private static FindwordsDefaultDialog currentShownDialog;

	private final FindwordsGame findwordsGame;
	private final FindwordsBaseScreen parentScreen;

	public FindwordsDefaultDialog (FindwordsGame findwordsGameParam, String titleString, String centerString) {

		findwordsGame = findwordsGameParam;
		parentScreen = (FindwordsBaseScreen)findwordsGameParam.getScreen();

		Image panelBkgImage = new Image(findwordsGameParam.texManager.commonWhiteBkg);

		//add background
		setSize(parentScreen.getScreenWidth(), parentScreen.getScreenHeight());
		setPosition(0f, 0f);
		// The panel overhangs each edge by 10 scaled units, e.g. factor 1 on a 480x800 screen
		// gives 500x820 at (-10,-10).
		panelBkgImage.setSize(getWidth()+20f * parentScreen.screenSizeFactor, getHeight()+20f * parentScreen.screenSizeFactor);
		panelBkgImage.setColor(new Color(0x272929ff));
		panelBkgImage.setPosition(getX()-10 * parentScreen.screenSizeFactor, getY()-10 * parentScreen.screenSizeFactor);
		addActor(panelBkgImage);

		//define title
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle(findwordsGameParam.texManager.fontKomikaBig, new Color(0xffcc00ff));

		Label titleLabel = new Label(titleString, titleLabelStyle);
		titleLabel.setFontScale(0.75f * parentScreen.screenSizeFactor);
		titleLabel.setAlignment(Align.center);
		titleLabel.setSize(getWidth()/2, 50f * parentScreen.screenSizeFactor);
		// The title is half the width and centred horizontally at 70% of the height; the message
		// below uses 80% of the width at 60%.
		titleLabel.setPosition((getWidth()-titleLabel.getWidth())/2,  getHeight()*0.7f);
		addActor(titleLabel);

		//define center string
		Label.LabelStyle bodyLabelStyle = new Label.LabelStyle(findwordsGameParam.texManager.fontRoboto, Color.WHITE);

		Label centerLabel = new Label(centerString, bodyLabelStyle);
		centerLabel.setFontScale(0.75f * parentScreen.screenSizeFactor);
		centerLabel.setAlignment(Align.center);
		centerLabel.setWrap(true);
		centerLabel.setSize(getWidth()*0.8f, 40f * parentScreen.screenSizeFactor);
		centerLabel.setPosition((getWidth()-centerLabel.getWidth())/2, getHeight()*0.6f);
		addActor(centerLabel);

	}

	/**
	 * Returns this so the call can be chained with show.
	 */
	public FindwordsDefaultDialog addYesNoButtons(ClickListener yesListener, ClickListener noListener) {

		Array<TextureAtlas.AtlasRegion> noButtonTex = findwordsGame.texManager.dialogBtnNo;
		Array<TextureAtlas.AtlasRegion> yesButtonTex = findwordsGame.texManager.dialogBtnYes;

		float buttonDist = 30 * parentScreen.screenSizeFactor;

		// Region 0 is the up drawable and region 1 the pressed one, so each atlas array needs at
		// least two regions.
		Button leftBtn = new Button(new TextureRegionDrawable(noButtonTex.get(0)), new TextureRegionDrawable(noButtonTex.get(1)));
		leftBtn.setSize(130.05f * parentScreen.screenSizeFactor, 68f * parentScreen.screenSizeFactor);
		// Centres the pair, e.g. width 480 with factor 1: (480 - (2*130.05 + 30)) / 2 = 94.95, and
		// the yes button then starts at 255.
		leftBtn.setPosition((parentScreen.getScreenWidth() - (leftBtn.getWidth() * 2 + buttonDist)) / 2, getHeight() * 0.4f);
		leftBtn.addListener(noListener);
		addActor(leftBtn);

		Button rightBtn = new Button(new TextureRegionDrawable(yesButtonTex.get(0)), new TextureRegionDrawable(yesButtonTex.get(1)));
		rightBtn.setSize(leftBtn.getWidth(), leftBtn.getHeight());
		rightBtn.setPosition(leftBtn.getRight() + buttonDist, leftBtn.getY());
		rightBtn.addListener(yesListener);
		addActor(rightBtn);

		return this;
	}

	public FindwordsDefaultDialog show(Stage mainStage) {
		// Runs before currentShownDialog is reassigned; calling show twice on the same dialog
		// removes it and adds it again.
		hidePreviouslyShownDialog();
		mainStage.addActor(this);
		currentShownDialog = this;
		setVisible(true);
		return this;
	}

	private void hidePreviouslyShownDialog() {
		if(currentShownDialog != null) {
			currentShownDialog.setVisible(false);
			currentShownDialog.remove();
			currentShownDialog = null;
		}
	}

	public void hide() {
		setVisible(false);
		// A dialog that was already replaced by another show is only made invisible here, since
		// the replacement already removed it from its stage.
		if (currentShownDialog == this) hidePreviouslyShownDialog();
	}

}
