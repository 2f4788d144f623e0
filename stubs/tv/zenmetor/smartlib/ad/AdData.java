// Stand-in for the ad SDK's ad description (not rebuilt): one ad of a break, times in milliseconds.
package tv.zenmetor.smartlib.ad;

public class AdData {
    private final String adId;
    private final int index;
    private final long startPosition;
    private final long duration;
    private final long skipPosition;
    private final String clickURL;

    public AdData(String adId, int index, long startPosition, long duration, long skipPosition, String clickURL) {
        this.adId = adId;
        this.index = index;
        this.startPosition = startPosition;
        this.duration = duration;
        this.skipPosition = skipPosition;
        this.clickURL = clickURL;
    }

    public String getAdId() {
        return adId;
    }

    public int getIndex() {
        return index;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getDuration() {
        return duration;
    }

    /** Where the ad may be skipped; 0 or less when it can't. */
    public long getSkipPosition() {
        return skipPosition;
    }

    public String getClickURL() {
        return clickURL;
    }
}
