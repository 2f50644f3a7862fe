package com.google.android.gms.games;

/**
 * Stand-in for Play Games' player: the local one.
 */
public class Player {

    public String getPlayerId() {
        return "local";
    }

    public String getDisplayName() {
        return "Local player";
    }
}
