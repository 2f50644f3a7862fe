/*
 * Connects the game to Google Play Games through a GoogleApiClient built in onAppCreated, which
 * must run before connect, onStop, signOut, onResume or openAchievementsPanel touch the client.
 * Connection callbacks report back into this object. A successful sign-in stores the player id and
 * display name in preferences and marks the game's login state as logged in. A failure either
 * shows a translated error or opens the platform's resolution screen, whose result returns through
 * onActivityResult. The login state on the game object drives onResume's reconnect, and
 * achievement unlocks and event increments are skipped unless the client is connected.
 */
package com.altarex.findwords.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.altarex.findwords.FindwordsAndroidActivity;
import com.altarex.findwords.R;
import com.altarex.findwords.manager.runtime.FindwordsGooglePlayGamesRuntime;
import com.altarex.findwords.model.type.FindwordsAchievementType;
import com.altarex.findwords.model.type.FindwordsGamesLoginDesireType;
import com.altarex.findwords.model.type.FindwordsGooglePlayGamesLoginState;

public class FindwordsGamesApiRuntimeGooglePlay implements FindwordsGooglePlayGamesRuntime,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
	
	private FindwordsAndroidActivity    baseActivity;
	
	private GoogleApiClient             googlePlayGamesApi;
	/**
	 * True while a resolution screen is open, so further connection failures are ignored until
	 * onActivityResult or a successful sign-in clears it.
	 */
	private boolean                     isCurrentlyResolvingError;
	
	/**
	 * Request code sent with the achievements screen; onActivityResult reacts only to
	 * REQUEST_RESOLVE_ERROR, so results under this code change nothing.
	 */
	private static final int            REQUEST_ACHIEVEMENTS = 18182;

	public FindwordsGamesApiRuntimeGooglePlay(FindwordsAndroidActivity baseActivityParam) {
		this.baseActivity = baseActivityParam;
	}
	
	@Override
	public void connect () {
		googlePlayGamesApi.connect();
	}
	
	@Override
	public void disconnect () {
		googlePlayGamesApi.disconnect();
		// Clearing the stored player info here means a disconnected session leaves no stored
		// identity behind.
		baseActivity.findwordsGame.prefsManager.setGamesApiPlayerInfo(null, null);
	}
	
	@Override
	public boolean isConnected () {
		// The null check lets this run before onAppCreated has built the client; the other methods
		// dereference it without that check.
		return googlePlayGamesApi == null ? false : googlePlayGamesApi.isConnected();
	}
	
	public void onAppCreated (){
		// This object is passed as both the connection callbacks and the failure listener, so
		// every outcome arrives at onConnected, onConnectionSuspended or onConnectionFailed below.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(baseActivity, this, this);
		Games.GamesOptions emptyOptions = Games.GamesOptions.builder().build();
		builder.addApi(Games.API, emptyOptions).addScope(Games.SCOPE_GAMES);
		googlePlayGamesApi = builder.build();
	}
	
	public void	onStop () {
		// Stopping disconnects and clears player info but leaves the game's login state alone, so
		// a LOGGED_IN state lets onResume reconnect later.
		if (googlePlayGamesApi.isConnected()) {
			disconnect();
		}
	}

	private static final int REQUEST_RESOLVE_ERROR = 25211;
	
	public void onActivityResult (int requestCodeParam, int responseCodeParam, Intent intent) {
		// Must match the code given to startResolutionForResult; the flag is cleared before
		// branching so a later failure can open another resolution screen.
		if (requestCodeParam == REQUEST_RESOLVE_ERROR) {
			isCurrentlyResolvingError = false;
			
			if (responseCodeParam == Activity.RESULT_OK) {
				connect();
				
			} else if (responseCodeParam == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				connect();
				
			} else if (responseCodeParam == Activity.RESULT_CANCELED) {
				// A cancelled resolution also records that the user does not want to log in, on
				// top of marking the sign-in as failed.
				baseActivity.findwordsGame.prefsManager.setGooglePlayGamesWantsToLogin(FindwordsGamesLoginDesireType.DONT_WANT_TO_LOGIN);
				disconnect();
				onSignInFailed();
				
			} else {
				onSignInFailed();
			}
		}
	}
	
	public void signOut () {
		if (googlePlayGamesApi.isConnected()) {
			Games.signOut(googlePlayGamesApi);
			disconnect();
		}
	}
	
	@Override
	public void onConnectionFailed (ConnectionResult connResult) {
		// Failures reported while a resolution screen is already showing are dropped, so only one
		// screen is started at a time.
		if (isCurrentlyResolvingError) {
			return;
		}
		
		// This sets FAILED_TO_LOGIN first; the resolvable branch below then overwrites it with
		// LOGGING_IN.
		onSignInFailed();
		
		if (!connResult.hasResolution()){
			baseActivity.findwordsGame.showToast(baseActivity.findwordsGame.translationManager.getGoogleGamesLoginError(connResult.getErrorCode()));
			isCurrentlyResolvingError = false;
			
		} else {
			baseActivity.findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.LOGGING_IN;
			
			try {
				// Set before the screen starts so that failures reported during it hit the guard
				// above.
				isCurrentlyResolvingError = true;
				connResult.startResolutionForResult(baseActivity, FindwordsGamesApiRuntimeGooglePlay.REQUEST_RESOLVE_ERROR);
				
			} catch (IntentSender.SendIntentException e) {
				// If the resolution screen cannot be started, a plain reconnect is posted to the
				// main thread instead, and its failure is handled again.
				isCurrentlyResolvingError = false;
				baseActivity.findwordsGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
					@Override
					public void run () {
						googlePlayGamesApi.connect();						
					}
				});
			}
		}
	}

	@Override
	public void onConnected (Bundle connectionHint) {
		onSignInSuccess();
	}
	
	@Override
	public void onConnectionSuspended (int cause) {
		disconnect();
		// Set after disconnect, which does not touch the login state, so that onResume will try to
		// connect again.
		baseActivity.findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE;
	}
	
	@Override
	public void onSignInFailed () {
		baseActivity.findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.FAILED_TO_LOGIN;
		baseActivity.findwordsGame.prefsManager.setGamesApiPlayerInfo(null, null);
	}
	
	@Override
	public void onSignInSuccess () {
		isCurrentlyResolvingError = false;
		// If no player comes back, only the flag is cleared; the login state and stored player
		// info stay as they were.
		Player player = Games.Players.getCurrentPlayer(googlePlayGamesApi);
		
		if (player == null) {
			Gdx.app.log(this.getClass().getName(), "getPlayerName: Player NULL!");
			
		} else {
			baseActivity.findwordsGame.soundManager.playButtonSound();
			baseActivity.findwordsGame.prefsManager.setGamesApiPlayerInfo(player.getPlayerId(), player.getDisplayName());
			baseActivity.findwordsGame.googlePlayGamesLoginState = FindwordsGooglePlayGamesLoginState.LOGGED_IN;
		}
	}
	
	/**
	 * Resolves an achievement type to its id from the app's string resources; any type without a
	 * case maps to an empty string.
	 */
	private String getAchievementId (FindwordsAchievementType achievType) {
		switch (achievType) {
			case GOT_THREE_STARS_THREE_EASY: return baseActivity.getString(R.string.achievement_3_stars_on_3_easy_matches);
			case GOT_THREE_STARS_THREE_MEDIUM: return baseActivity.getString(R.string.achievement_3_stars_on_3_medium_matches);
			case GOT_THREE_STARS_THREE_HARD: return baseActivity.getString(R.string.achievement_3_stars_on_3_hard_matches);
				
			case REACHED_SECOND_PAGE_EASY: return baseActivity.getString(R.string.achievement_2nd_page_of_easy);
			case REACHED_FIFTH_PAGE_EASY: return baseActivity.getString(R.string.achievement_5th_page_of_easy);
			case REACHED_SECOND_PAGE_MEDIUM: return baseActivity.getString(R.string.achievement_2nd_page_of_medium);
			case REACHED_FIFTH_PAGE_MEDIUM: return baseActivity.getString(R.string.achievement_5th_page_of_medium);
			case REACHED_SECOND_PAGE_HARD: return baseActivity.getString(R.string.achievement_2nd_page_of_hard);
			case REACHED_FIFTH_PAGE_HARD: return baseActivity.getString(R.string.achievement_5th_page_of_hard);
				
			case FOUND_WORDS_EASY_20: return baseActivity.getString(R.string.achievement_20_words_on_easy);
			case FOUND_WORDS_EASY_50: return baseActivity.getString(R.string.achievement_50_words_on_easy);
			case FOUND_WORDS_EASY_200: return baseActivity.getString(R.string.achievement_200_words_on_easy);
				
			case FOUND_WORDS_MEDIUM_50: return baseActivity.getString(R.string.achievement_50_words_on_medium);
			case FOUND_WORDS_MEDIUM_100: return baseActivity.getString(R.string.achievement_100_words_on_medium);
			case FOUND_WORDS_MEDIUM_400: return baseActivity.getString(R.string.achievement_400_words_on_medium);
			
			case FOUND_WORDS_HARD_150: return baseActivity.getString(R.string.achievement_150_words_on_hard);
			case FOUND_WORDS_HARD_300: return baseActivity.getString(R.string.achievement_300_words_on_hard);
			case FOUND_WORDS_HARD_600: return baseActivity.getString(R.string.achievement_600_words_on_hard);
			
			default: return "";
		}
	}
	
	@Override
	public boolean setAchievementUnlocked (FindwordsAchievementType achievType) {
		if (!isConnected()){
			Gdx.app.log(this.getClass().getName(), "setAchievementUnlocked: Not logged in! Ignoring command.");
			return false;
		}
		Games.Achievements.unlock(googlePlayGamesApi, getAchievementId(achievType));
		return true;
	}
	
	public void onResume () {
		FindwordsGooglePlayGamesLoginState loginState = baseActivity.findwordsGame.googlePlayGamesLoginState;
		
		// A LOGGED_IN state with a disconnected client, as after onStop, counts as a pending
		// retry; only the local copy changes, not the game's field.
		if (loginState == FindwordsGooglePlayGamesLoginState.LOGGED_IN && !googlePlayGamesApi.isConnected()) {
			loginState = FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE;
		}
		
		if (loginState == FindwordsGooglePlayGamesLoginState.DISCONNECTED_RETRY_WHEN_POSSIBLE) {
			connect();
		}
	}

	public void sendRegularEvent (String eventId) {
		if (!isConnected()) {
			Gdx.app.log(this.getClass().getName(), "sendRegularEvent: Not logged in! Ignoring command.");
			
		} else {
			// Each call increments the event by exactly one.
			Games.Events.increment(googlePlayGamesApi, eventId, 1);
		}
	}
	
	public void openAchievementsPanel () {
		baseActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(googlePlayGamesApi), REQUEST_ACHIEVEMENTS);
	}
}
