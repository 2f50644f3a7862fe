/*
 * Unlike Play Games, nothing reaches a server: every client argument is ignored, signOut only
 * logs, and unlocks and event steps are kept only in static in-memory collections that last as
 * long as the class.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for Play Games, which can't be had here: the signed-in player is a local one, and
 * unlocked achievements and event counts are kept in memory and logged.
 */
public final class Games {

    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "games";

    private static final String TAG = "Games";

    private Games() {}

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signed out");
    }

    public static class GamesOptions {

        public static GamesOptions.Builder builder() {
            return new GamesOptions.Builder();
        }

        public static class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static class Players {

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player() : null;
        }
    }

    public static class Achievements {

        public static final Set<String> unlocked = new LinkedHashSet<>();

        public static void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
            Log.i(TAG, "achievement unlocked: " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class Events {

        public static final Map<String, Integer> counts = new TreeMap<>();

        public static void increment(GoogleApiClient client, String eventId, int steps) {
            counts.merge(eventId, steps, Integer::sum);
            Log.i(TAG, "event " + eventId + ": " + counts.get(eventId));
        }
    }
}
