/*
 * Drives the scrubber bar and zoom window for a single Program stored by initScrubberBar, mapping
 * screen x positions to times within that program. Taps on thumbnails or on the zoom window do one
 * of two things. With start-over in live enabled, they restart cast or local playback at an
 * absolute time and keep the paused state. Otherwise they seek within the current stream.
 * Thumbnail loading reposts itself on the scrubber bar after a delay based on device type and
 * program length, and stopScrubLoading ends that cycle. Zoom images are marked LIVE, PRE_LIVE or
 * SIMPLE by their distance from the player's current event time.
 */
package com.selsatia.golive.utils.scrub;

import android.view.View;
import android.widget.ImageView;

import com.selsatia.golive.App;
import com.selsatia.golive.R;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.StandalonePlayerProgramProgress;
import com.selsatia.golive.player.VideoPlayer;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class IncreasingDvrScrubManager extends BaseScrubManager {
    private static final String TAG = IncreasingDvrScrubManager.class.getName();

    /**
     * Stored by initScrubberBar even when null, and every method checks it before use, so a null
     * program makes them log and return instead of acting on stale data.
     */
    private Program program;

    /**
     * For Scrubber And Zoom Windows
     */
    private VideoPlayerView playerView;

    /**
     * Creates Scrubber Bar and Zoom Window
     */
    public IncreasingDvrScrubManager(VideoPlayerView playerView) {
        super(playerView);
        this.playerView = playerView;
    }

    @Override
    protected void loadZoomByCoordinateX(int x) {

        if (program == null) {
            Log.e(TAG, "loadZoomByCoordinateX(..) failed because program is null");
            return;
        }

        // Maps x to an offset into the program as duration times x over the bar width, multiplying
        // first so the long division keeps precision; for example, a 3,600,000 ms program with x
        // 480 on a 1920 px bar gives 900,000.
        long minuteInMS = (program.getDuration(false) * x / progressFullscreen.getWidth());
        // Rounds down to a whole minute, so an offset of 930,500 becomes 900,000.
        long zoomWndMinute = minuteInMS - minuteInMS % 60000;

        //absolute time of the zoom position: offset in program plus program start
        long zoomDateMS = minuteInMS + program.getStart().getTime();

        // Zoom images reload only when the pointer crosses into another minute, so dragging within
        // one minute does not refetch them.
        if (lastZoomWndMinute - zoomWndMinute != 0) {
            lastZoomWndMinute = zoomWndMinute;

            // Within 60,000 ms either side of the playback time the zoom is LIVE, within 120,000
            // ms it is PRE_LIVE, and beyond that it is SIMPLE; a distance of -90,000 gives
            // PRE_LIVE.
            long distance = playerView.getEventCurrentTime() - zoomDateMS;

            if (Math.abs(distance) <= 60000L) {
                loadZoomImages(zoomDateMS, ZoomType.LIVE);
            } else if (Math.abs(distance) <= 120000L) {
                loadZoomImages(zoomDateMS, ZoomType.PRE_LIVE);
            } else loadZoomImages(zoomDateMS, ZoomType.SIMPLE);
        }
    }


    @Override
    public void initScrubberBar(Channel channel, Program program) {

        // Assigned before the null check so that a null program clears the previous one.
        this.program = program;

        if (program == null) {
            Log.e(TAG, "program init failed because playerView.programs is null");
        } else {
            super.initScrubberBar(channel, program);
        }
    }

    @Override
    public void stopScrubLoading() {
        super.stopScrubLoading();
        // Also cancels the retry runnable that loadScrubImages keeps reposting; without this,
        // thumbnail loading would continue after scrubbing stops.
        scrubberBar.removeCallbacks(updateScrubberBar);
    }

    @Override
    protected View.OnClickListener createScrubClickListener() {
        return view -> {
            // Thumbnails that carry an absolute Date under this tag are handled by time; any other
            // view falls through to the Integer index tag below.
            Object tag = view.getTag(R.id.image_view_thumb_time);
            VideoPlayer videoPlayer = VideoPlayer.getInstance(getContext());
            if (tag instanceof Date
                    && videoPlayer.getChannel() != null
                    && program != null) {
                // With start-over on cast, the cast session restarts at the tapped absolute time
                // instead of seeking.
                if (videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnCast()) {
                    StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                            videoPlayer.getChannel().getId(),
                            videoPlayer.getProgram().getId(),
                            ((Date) tag).getTime(),
                            videoPlayer.isPaused()
                    );
                    videoPlayer.playCast(videoPlayer.getChannel(), programProgress);
                } else if (!videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnExo()) {
                    StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                            videoPlayer.getChannel().getId(),
                            videoPlayer.getProgram().getId(),
                            ((Date) tag).getTime(),
                            videoPlayer.isPaused()
                    );
                    videoPlayer.play(videoPlayer.getChannel(), programProgress);
                } else {
                    // Converts the absolute time into an offset from the program start and seeks
                    // the current stream there.
                    videoPlayer.setPositionFromStart(program.getPastTime(((Date) tag).getTime(), false));
                }
            } else {
                Log.w(TAG, "Scrub.onClick() falling to default click logic");
                Integer tag2 = (Integer) view.getTag();
                // A view with no index tag does nothing on click.
                if (tag2 == null) return;
                if (videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnCast() && videoPlayer.getChannel() != null) {
                    // The index is a fraction of the thumbnail count; for example, index 3 of 10
                    // thumbnails in a 3,600,000 ms program gives start plus 1,080,000.
                    long progressAt = videoPlayer.getProgram().getStart().getTime() +
                            videoPlayer.getProgram().getDuration(false) * tag2 / scrubberImagesCount;
                    StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                            videoPlayer.getChannel().getId(),
                            videoPlayer.getProgram().getId(),
                            progressAt,
                            videoPlayer.isPaused()
                    );
                    videoPlayer.playCast(videoPlayer.getChannel(), programProgress);
                } else if (!videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnExo() && videoPlayer.getChannel() != null) {
                    long progressAt = videoPlayer.getProgram().getStart().getTime() +
                            videoPlayer.getProgram().getDuration(false) * tag2 / scrubberImagesCount;
                    StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                            videoPlayer.getChannel().getId(),
                            videoPlayer.getProgram().getId(),
                            progressAt,
                            videoPlayer.isPaused()
                    );
                    videoPlayer.play(videoPlayer.getChannel(), programProgress);
                } else {
                    // Casts to double so that an index of 3 with 10 thumbnails gives 0.3 instead
                    // of integer 0.
                    videoPlayer.setProgress((double) tag2 / scrubberImagesCount);
                }
            }
        };
    }

    @Override
    protected void setProgressByZoomWindow(float x) {
        // The zoom window is resolved through the time tag on scrubZoomImg2, using the same
        // branches as a thumbnail click.
        Object tag = scrubZoomImg2.getTag(R.id.image_view_thumb_time);
        VideoPlayer videoPlayer = VideoPlayer.getInstance(getContext());
        if (tag instanceof Date && videoPlayer.getChannel() != null && program != null) {
            if (videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnCast()) {
                StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                        videoPlayer.getChannel().getId(),
                        videoPlayer.getProgram().getId(),
                        ((Date) tag).getTime(),
                        videoPlayer.isPaused()
                );
                videoPlayer.playCast(videoPlayer.getChannel(), programProgress);
            } else if (!videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnExo()) {
                StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                        videoPlayer.getChannel().getId(),
                        videoPlayer.getProgram().getId(),
                        ((Date) tag).getTime(),
                        videoPlayer.isPaused()
                );
                videoPlayer.play(videoPlayer.getChannel(), programProgress);
            } else {
                // This branch seeks through playerView, whereas the click listener seeks through
                // videoPlayer.
                long timeShift = program.getPastTime(((Date) tag).getTime(), false);
                playerView.setPositionFromStart(timeShift);
            }
        } else {
            if (videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnCast() && videoPlayer.getChannel() != null) {
                // Uses the same x-to-time mapping as loadZoomByCoordinateX but with a float x,
                // truncated to long after dividing by the bar width.
                long progressAt = videoPlayer.getProgram().getStart().getTime() +
                        (long) ((videoPlayer.getProgram().getDuration(false) * x) / progressFullscreen.getWidth());
                StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                        videoPlayer.getChannel().getId(),
                        videoPlayer.getProgram().getId(),
                        progressAt,
                        videoPlayer.isPaused()
                );
                videoPlayer.playCast(videoPlayer.getChannel(), programProgress);
            } else if (!videoPlayer.isCastConnected() && videoPlayer.isStartoverInLiveOnExo() && videoPlayer.getChannel() != null) {
                long progressAt = videoPlayer.getProgram().getStart().getTime() +
                        (long) ((videoPlayer.getProgram().getDuration(false) * x) / progressFullscreen.getWidth());
                StandalonePlayerProgramProgress programProgress = new StandalonePlayerProgramProgress(
                        videoPlayer.getChannel().getId(),
                        videoPlayer.getProgram().getId(),
                        progressAt,
                        videoPlayer.isPaused()
                );
                videoPlayer.play(videoPlayer.getChannel(), programProgress);
            } else playerView.setProgress(x / progressFullscreen.getWidth());
        }
    }

    /**
     * Tries to restart loading images.
     */
    private Runnable updateScrubberBar = new Runnable() {
        @Override
        public void run() {
            // Each run reposts itself, so the loop lasts until the callback is removed or
            // scrubberBar is null.
            if (scrubberBar != null) {
                loadScrubImages();
                scrubberBar.postDelayed(this, getLoadingDelayTime());
            }
        }
    };

    @Override
    protected int getNormalizedPointerX(float x) {
        // Limits the pointer to the played position; for example, with a width of 1920 and
        // progress 0.5 the limit is 960, so x 1200 returns 960 and x 400 returns 400.
        int progress = (int) (getProgramProgress() * progressFullscreen.getWidth());
        if (progress > x) progress = (int) x;
        return progress;
    }

    /**
     * Returns progress time in program
     *
     * @return 0-1 -start-end
     */
    private double getProgramProgress() {

        // Progress is the time elapsed since the program start at the player's event time, divided
        // by the program duration, and it stays 0 when program is null.
        long dateMS = playerView.getEventCurrentTime();
        double progress = 0;

        if (program != null) {
            long duration = program.getDuration(false);
            progress = program.getPastTime(dateMS, false) / (double) duration;

        } else Log.e(TAG, "getProgramProgress() failed because programs is null");

        return progress;
    }


    @Override
    public void loadScrubImages() {
        if (program != null && getScrubLoader() != null && scrubberBar != null) {

            // Null children are added too, so each list position matches its thumbnail slot index
            // for the loader.
            List<ImageView> views = new LinkedList<>();

            for (int i = 0; i < scrubberImagesCount; i++) {
                ImageView imageView = (ImageView) scrubberBar.getChildAt(i);
                // Clears each old image before the new request so outdated thumbnails are not
                // shown while loading.
                if (imageView != null) imageView.setImageDrawable(null);
                views.add(imageView);
            }

            // Thumbnails are requested across the whole span from program start to program stop.
            long from = program.getStart().getTime();
            long to = program.getStop().getTime();
            getScrubLoader().loadThumbs(getChannelId(), views, from, to);

        } else
            Log.e(TAG, "loadScrubImages() failed: (program || getScrubLoader() || scrubberBar) is null");

        //re-try to load thumbs after the loading delay
        if (scrubberBar != null) {
            // Removing before posting keeps at most one retry pending; this runs even when loading
            // was skipped, so a later retry can succeed once its inputs exist.
            scrubberBar.removeCallbacks(updateScrubberBar);
            scrubberBar.postDelayed(updateScrubberBar, getLoadingDelayTime());
        }
    }

    private long getLoadingDelayTime() {
        // Falls back to 20 s when no program is set.
        if (program == null)
            return 20000L;
        // Phones use a 15-minute threshold and tablets a 25-minute one, comparing
        // getDuration(true) against a count of seconds. Shorter programs retry every 20 s and
        // longer ones every 60 s, so a 1200 s program waits 60 s on a phone but 20 s on a tablet.
        if (App.getContext().getResources().getBoolean(R.bool.device_is_phone)) {
            if (program.getDuration(true) < 15 * 60)
                return 20000L;
            return 60000L;
        } else {
            if (program.getDuration(true) < 25 * 60)
                return 20000L;
            return 60000L;
        }
    }
}
