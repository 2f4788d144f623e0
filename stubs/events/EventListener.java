// Stand-in for the ad SDK's timed-metadata listener (not rebuilt): passes each metadata entry of the stream to the player adapter.
package events;

import androidx.media3.common.Metadata;

import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

public class EventListener {
    private final PlayerAdapterHandler handler;

    public EventListener(PlayerAdapterHandler handler) {
        this.handler = handler;
    }

    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            handler.notifyMetadata(String.valueOf(metadata.get(i)));
        }
    }
}
