// Stand-in for the ad SDK's ad break description (not rebuilt): a block of ads, times in milliseconds.
package tv.zenmetor.smartlib.ad;

import java.util.List;

public class AdBreakData {
    private final String id;
    private final long startPosition;
    private final long duration;
    private final List<AdData> ads;

    public AdBreakData(String id, long startPosition, long duration, List<AdData> ads) {
        this.id = id;
        this.startPosition = startPosition;
        this.duration = duration;
        this.ads = ads;
    }

    public String getId() {
        return id;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getDuration() {
        return duration;
    }

    public List<AdData> getAds() {
        return ads;
    }

    public int getAdCount() {
        return ads.size();
    }

    @Override
    public String toString() {
        return "AdBreakData{id=" + id + ", start=" + startPosition + ", duration=" + duration + ", ads=" + ads.size() + '}';
    }
}
