/*
 * Builds VideoPlayerManager instances for playback and supplies the DASH URLs and device id they
 * need. Every public static method delegates to the single Player.EXO constant. To build a
 * manager, EXO assembles a VideoPlayerConfig with the app logger and name, and a DrmConfig from
 * the device id, the stream URL and the DrmTokenAcquirerImpl singleton. It then asks
 * VideoPlayerManagerFactory for the manager. getStreamUrl yields the DASH URL of a Program or
 * Channel, which can be passed in as that stream URL.
 */
package com.selsatia.golive.player;

import android.content.Context;

import com.selsatia.client.integrationlayer.api.DrmConfig;
import com.selsatia.client.integrationlayer.api.Logger;
import com.selsatia.client.integrationlayer.api.PlaybackErrorListener;
import com.selsatia.client.integrationlayer.api.VideoPlayerConfig;
import com.selsatia.client.integrationlayer.api.VideoPlayerEventListener;
import com.selsatia.client.integrationlayer.api.VideoPlayerManager;
import com.selsatia.client.integrationlayer.api.VideoPlayerManagerFactory;
import com.selsatia.golive.R;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.player.drm.DrmTokenAcquirerImpl;
import com.selsatia.golive.utils.Log;

/**
 * Use factory to configure {@link VideoPlayerManager} instances. Encapsulate the setup logic for
 * SDK entities needed to get specific instances of the {@link VideoPlayerManager}.
 * */
public final class PlayerFactory {

    /**
     * Adapter that routes every level of the SDK's ExternalLogger, with and without a Throwable,
     * to the app's own Log helper. It is shared by every config built in EXO.
     */
    private static Logger.ExternalLogger goLiveLogger = new Logger.ExternalLogger() {
        @Override
        public void d(String tag, String msg, Throwable tr) {
            Log.d(tag, msg, tr);
        }

        @Override
        public void v(String tag, String msg, Throwable tr) {
            Log.v(tag, msg, tr);
        }

        @Override
        public void i(String tag, String msg, Throwable tr) {
            Log.i(tag, msg, tr);
        }

        @Override
        public void w(String tag, String msg, Throwable tr) {
            Log.w(tag, msg, tr);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    };

    private PlayerFactory() {}

    /**
     * @param context an instance of {@link Context}.
     */
    public static VideoPlayerManager getPlayerInstance(Context context,
                                                       VideoPlayerEventListener listener,
                                                       PlaybackErrorListener errorListener,
                                                       String streamUrl) {
        // Delegates to EXO; a null context makes it throw IllegalArgumentException before any SDK
        // object is built.
        return Player.EXO.getPlayerInstance(context, listener, errorListener, streamUrl);
    }

    /**
     * @param context an instance of {@link Context}.
     * @return generated unique id for the current device.
     */
    public static String getDeviceId(Context context) {
        // Also called by EXO when it builds the DrmConfig.
        return AndroidDeviceIdentifier.getUniqueDeviceIdentifier(context);
    }

    /**
     * @param program the {@link Program} to stream.
     * @return DASH streaming url of the program.
     */
    public static String getStreamUrl(Program program) {
        return Player.EXO.getStreamUrl(program);
    }

    /**
     * @param channel the {@link Channel} to stream.
     * @return DASH streaming url of the channel.
     */
    public static String getStreamUrl(Channel channel) {
        return Player.EXO.getStreamUrl(channel);
    }

    /**
     * Strategy enum with one constant, EXO, which implements every abstract method. A new player
     * type would be a new constant implementing all three.
     */
    private enum Player {

        EXO() {
            @Override
            public VideoPlayerManager getPlayerInstance(Context context, VideoPlayerEventListener listener, PlaybackErrorListener errorListener, String streamUrl) {
                if (context == null) {
                    throw new IllegalArgumentException(
                            "PlayerFactory#getPlayerInstance(..) with a null context");
                }
                // Passes the listeners, goLiveLogger and the fixed 100000L value straight into the
                // SDK config, then sets the application name from the app_name string resource.
                VideoPlayerConfig videoPlayerConfig = new VideoPlayerConfig(listener, errorListener,
                        goLiveLogger, 100000L).withApplicationName(context.getString(R.string.app_name));
                // The token acquirer is a shared singleton, so every player built here uses the
                // same instance.
                DrmTokenAcquirerImpl drmTokenAcquirer = DrmTokenAcquirerImpl.getInstance();
                String uniqueDeviceIdentifier = getDeviceId(context);
                // Ties the device id, the given stream URL and the token acquirer into one DRM
                // configuration.
                DrmConfig drmConfig = new DrmConfig(uniqueDeviceIdentifier, streamUrl, drmTokenAcquirer);
                return VideoPlayerManagerFactory.create(videoPlayerConfig, drmConfig, context);
            }

            @Override
            public String getStreamUrl(Program program) {
                // Returns the program's DASH URL unchanged; a null program throws
                // NullPointerException.
                return program.getDashUrl();
            }

            @Override
            public String getStreamUrl(Channel channel) {
                // Same as for programs; a null channel throws NullPointerException.
                return channel.getDashUrl();
            }
        };

        public abstract VideoPlayerManager getPlayerInstance(Context context,
                                                             VideoPlayerEventListener listener,
                                                             PlaybackErrorListener errorListener,
                                                             String streamUrl);

        public abstract String getStreamUrl(Program program);

        public abstract String getStreamUrl(Channel channel);
    }


}
