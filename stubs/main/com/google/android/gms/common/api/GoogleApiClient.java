/*
 * Unlike Play services, this client never fails or suspends: the builder drops the failure
 * listener, APIs and scopes, and connect() only posts onConnected, with a null hint, to the main
 * looper once per connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' client, which can't be had here: a plain local sign-in. connect()
 * reports onConnected on the main looper; disconnect() drops the connection.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    connected = true;
                    Log.i("GoogleApiClient", "connected");
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        Log.i("GoogleApiClient", "disconnected");
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final ConnectionCallbacks connectionCallbacks;

        public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
            this.connectionCallbacks = connectionCallbacks;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }
}
