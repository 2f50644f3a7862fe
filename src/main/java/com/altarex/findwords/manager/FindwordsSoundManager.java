/*
 * Loads six sound effects from internal asset files and plays them only while the sound-effects
 * preference is on. The preference is read lazily from the prefs manager and cached in
 * isSoundEnabled until isSoundPrefRead is cleared. Playback is posted to the libGDX application
 * thread.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.altarex.findwords.FindwordsGame;

public class FindwordsSoundManager {

	private Sound soundStar;
	private Sound soundWinGame;
	private Sound soundFindWord;
	private Sound soundClickButton;

	private Sound soundSelectLang;
	private Sound soundSelectBoard;

	/**
	 * Cached preference value, meaningful only once isSoundPrefRead is true.
	 */
	public boolean isSoundEnabled = false;
	/**
	 * The prefs manager clears this when the setting changes, which forces the next play to reread
	 * it.
	 */
	public boolean isSoundPrefRead = false;

	private final FindwordsGame findwordsGame;

	public FindwordsSoundManager(FindwordsGame findwordsGame) {
		this.findwordsGame = findwordsGame;
	}

	/* public methods */

	public void initializeSounds() {
		// Must run before any play call; until then the fields are null and playSoundWithVolume
		// logs and returns.
		soundClickButton = Gdx.audio.newSound(Gdx.files.internal("sfx/button_press.mp3"));
		soundFindWord = Gdx.audio.newSound(Gdx.files.internal("sfx/find_word.mp3"));
		soundWinGame = Gdx.audio.newSound(Gdx.files.internal("sfx/win_game.mp3"));
		soundSelectLang = Gdx.audio.newSound(Gdx.files.internal("sfx/select_lang.mp3"));
		soundSelectBoard = Gdx.audio.newSound(Gdx.files.internal("sfx/select_board.mp3"));
		soundStar = Gdx.audio.newSound(Gdx.files.internal("sfx/star.mp3"));
	}

	public void playStarSound() {
		playSound(soundStar);
	}

	public void playButtonSound() {
		playSound(soundClickButton);
	}

	public void playFindWordSound() {
		playSound(soundFindWord);
	}

	public void playWinGameSound() {
		playSound(soundWinGame);
	}

	public void playSelectLangSound() {
		playSound(soundSelectLang);
	}

	public void playSelectBoardSound() {
		playSound(soundSelectBoard);
	}

	public void playSound(Sound soundObj) {
		// The check is repeated inside playSoundWithVolume, so calling that method directly still
		// respects the setting.
		readSoundPrefIfNeeded();
		if (isSoundEnabled) {
			playSoundWithVolume(soundObj, 1);
		}
	}

	public void playSoundWithVolume(final Sound soundObj, final float volume) {
		if (soundObj == null) {
			Gdx.app.log(this.getClass().getName(), "playSoundWithVolume: Sound null??");
			return;
		}

		readSoundPrefIfNeeded();
		if (isSoundEnabled) {
			// play runs later on the application thread through postRunnable, so callers on other
			// threads can trigger sounds.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					soundObj.play(volume);
				}
			});
		}
	}

	/* private methods */

	private void readSoundPrefIfNeeded() {
		if (!isSoundPrefRead) {
			isSoundEnabled = findwordsGame.prefsManager.isSoundEffectsOn();
			isSoundPrefRead = true;
		}
	}

}
