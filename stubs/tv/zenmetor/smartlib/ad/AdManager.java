// Stand-in for the ad SDK's ad manager (not rebuilt): the listener interfaces a streaming session reports ads to.
package tv.zenmetor.smartlib.ad;

import java.util.ArrayList;

public class AdManager {
    /** Gets every ad break of the stream when the SDK learns them. */
    public interface AdDataListener {
        void onAdData(ArrayList<AdBreakData> adBreaks);
    }

    /** Gets the ad events as playback goes through the breaks. */
    public interface AdEventsListener {
        void onAdBreakBegin(AdBreakData adBreakData);

        void onAdBreakEnd(AdBreakData adBreakData);

        void onAdBegin(AdData adData, AdBreakData adBreakData);

        void onAdEnd(AdData adData, AdBreakData adBreakData);

        void onAdSkippable(AdData adData, AdBreakData adBreakData, long adSkippablePosition, long adEndPosition, long adBreakEndPosition);
    }
}
