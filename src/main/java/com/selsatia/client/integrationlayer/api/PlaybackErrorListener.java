package com.selsatia.client.integrationlayer.api;

/**
 * Receives the errors the player can't handle by itself.
 */
public abstract class PlaybackErrorListener {

    public abstract void onPlayerError(Exception error);

    public abstract void onNetworkError(Exception error);

    public abstract void onDrmSessionManagerError(Exception error);
}
