/*
 * Sits between the player and a client error listener, logging every error before passing it on.
 * Generic player errors are reclassified: if the error or anything in its cause chain is a
 * network-type exception, the delegate receives onNetworkError instead of onPlayerError. Network
 * and DRM errors are forwarded unchanged. The delegate can be swapped at any time, and while it is
 * null errors are only logged.
 */
package com.selsatia.client.integrationlayer.internal;

import com.selsatia.client.integrationlayer.api.Logger;
import com.selsatia.client.integrationlayer.api.PlaybackErrorListener;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

class PlaybackErrorListenerProxy extends PlaybackErrorListener {
    private static final String TAG = PlaybackErrorListenerProxy.class.getName();

    private PlaybackErrorListener delegate;

    PlaybackErrorListenerProxy(PlaybackErrorListener delegate) {
        this.delegate = delegate;
    }

    void setDelegate(PlaybackErrorListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPlayerError(Exception error) {
        Logger.e(TAG, "onPlayerError: ", error);
        if (delegate != null) {
            // Example: an IOException whose cause is an UnknownHostException is routed to
            // onNetworkError.
            if (isNetworkError(error)) {
                delegate.onNetworkError(error);
            } else {
                delegate.onPlayerError(error);
            }
        }
    }

    private boolean isNetworkError(Throwable ex) {
        // search for network-specific errors
        if (isNetworkException(ex)) {
            return true;
        }

        Throwable cur = ex;
        // Walks the cause chain from the outermost wrapper inward, stopping at the first match or
        // at the end of the chain.
        while (cur.getCause() != null) {
            Throwable cause = cur.getCause();
            // A throwable that returns itself as its cause would otherwise keep the loop running
            // forever.
            if (cur == cause) {
                break;
            }
            if (isNetworkException(cause)) {
                return true;
            }
            cur = cause;
        }

        // unable to find network errors
        return false;

    }

    private boolean isNetworkException(Throwable ex) {
        // InterruptedIOException also covers socket timeouts, which subclass it.
        return ( //
                ex instanceof SocketException || //
                        ex instanceof InterruptedIOException || //
                        ex instanceof EOFException || //
                        ex instanceof HttpDataSource.HttpDataSourceException || //
                        ex instanceof UnknownHostException //
        );
    }

    @Override
    public void onNetworkError(Exception error) {
        Logger.e(TAG, "onNetworkError: ", error);
        if (delegate != null) {
            delegate.onNetworkError(error);
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception error) {
        Logger.e(TAG, "onDrmSessionManagerError: ", error);
        if (delegate != null) {
            delegate.onDrmSessionManagerError(error);
        }
    }
}
