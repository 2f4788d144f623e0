/*
 * Scrub manager for one catch-up program: the thumbnails span the program from start to stop, and
 * taps or zoom releases seek to a position counted from the program start. The program comes from
 * initScrubberBar and must be set before thumbnails are loaded or the zoom window is used. Seeking
 * prefers a Date tag on the touched image and otherwise uses the touch position as a fraction of
 * the program duration.
 */
package com.selsatia.golive.utils.scrub;

import android.view.View;
import android.widget.ImageView;

import com.selsatia.golive.R;
import com.selsatia.golive.loader.ScrubLoader;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;

import java.util.ArrayList;
import java.util.Date;

public class CatchupScrubManager extends BaseScrubManager {

  private static final String TAG = IncreasingDvrScrubManager.class.getName();

  private VideoPlayerView playerView;
  private Program program;

  public CatchupScrubManager(VideoPlayerView videoPlayerView) {
    super(videoPlayerView);

    playerView = videoPlayerView;
  }

  @Override
  public void initScrubberBar(Channel channel, Program program) {
    // A null program skips setup entirely, leaving the earlier state in place.
    if (program == null) {
      Log.e(TAG, "program init failed because playerView.programs is null");
    } else {
      super.initScrubberBar(channel, program);
      this.program = program;
    }
  }

  @Override
  public void loadScrubImages() {
    if (!isInitialized()) {
      Log.e(TAG, "loadScrubImages() failed: scrubberBar Manager is not initialized");

      return;
    }

    // Guards against a bar rebuilt or changed elsewhere since initialization.
    if (scrubberBar.getChildCount() != scrubberImagesCount) {
      Log.e(TAG, "loadScrubImages() failed: scrubberBar.getChildCount() != scrubberImagesCount; you need to init ScrubManager first");

      return;
    }

    ScrubLoader scrubLoader = getScrubLoader();
    if (scrubLoader == null) {
      Log.e(TAG, "loadScrubImages: failed: scrubLoader is null");

      return;
    }

    ArrayList<ImageView> scrubImgViewList = new ArrayList<>();
    for (int i = 0; i < scrubberImagesCount; ++i) {
      scrubImgViewList.add((ImageView) scrubberBar.getChildAt(i));
    }

    long programStartTime = program.getStart().getTime();
    long programStopTime = program.getStop().getTime();

    // The loader receives the thumbnails in bar order along with the program's start and stop
    // times in milliseconds.
    scrubLoader.loadThumbs(getChannelId(), scrubImgViewList, programStartTime, programStopTime);
  }

  @Override
  protected View.OnClickListener createScrubClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isInitialized()) {
          Log.e(TAG, "onClick: failed, isInitialized == false");
          return;
        }

        // When the thumbnail carries a Date, the value from program.getPastTime for that time is
        // passed to setPositionFromStart.
        Object tag = v.getTag(R.id.image_view_thumb_time);

        if (tag != null && tag instanceof Date) {
          long thumbTime = ((Date) tag).getTime();
          long catchupTimeAgo = program.getPastTime(thumbTime, false);
          playerView.setPositionFromStart(catchupTimeAgo);
        } else {
          Log.w(TAG, "Scrub.onClick() falling to default click logic");
          // Without a Date, the thumbnail's index becomes a fraction of the program; e.g. index 3
          // of 8 gives 0.375.
          Integer scrubIndex = (Integer) v.getTag();
          if (scrubIndex != null) {
            setProgress(scrubIndex.intValue() / (double) scrubberImagesCount);
          }
        }
      }
    };
  }

  @Override
  protected void setProgressByZoomWindow(float xOnControls) {
    if (!isInitialized()) {
      Log.e(TAG, "setProgressByZoomWindow: failed, isInitialized == false");
      return;
    }

    // Releasing the zoom window seeks by the centre image's Date tag when it has one.
    Object tag = scrubZoomImg2.getTag(R.id.image_view_thumb_time);
    if (tag != null && tag instanceof Date) {
      long centerImageTime = ((Date) tag).getTime();
      long catchupTimeAgo = program.getPastTime(centerImageTime, false);
      playerView.setPositionFromStart(catchupTimeAgo);
    } else {
      // Otherwise the release x is taken as a fraction of the fullscreen progress bar width.
      setProgress(xOnControls / progressFullscreen.getWidth());
    }
  }

  private void setProgress(double baseProgress) {
    // E.g. a 3,600,000 ms duration at 0.375 gives a position of 1,350,000 ms from the start.
    long progressMultiplier = (long) (program.getDuration(false) * baseProgress);

    playerView.setPositionFromStart(progressMultiplier);
  }

  @Override
  protected void loadZoomByCoordinateX(int xOnControls) {
    if (!isInitialized()) {
      Log.e(TAG, "loadZoomByCoordinateX: failed, isInitialized == false");
      return;
    }

    // Multiplies before dividing so integer division does not drop the fraction; e.g. a 3,600,000
    // ms duration, x = 500 and width 1000 give 1,800,000.
    long progressMultiplier = program.getDuration(false) * xOnControls / progressFullscreen.getWidth();

    // E.g. 1,830,500 % 60,000 = 30,500, leaving a minute start of 1,800,000.
    long minutesDifference = progressMultiplier % MINUTE_MILLS; // to determine current minute we have to cut out mills
    long beginningMinuteMultiplierInMillis = progressMultiplier - minutesDifference;
    // Passes the unrounded absolute time; loadZoomImages rounds it down to the minute itself.
    long minuteMultiplierTime = progressMultiplier + program.getStart().getTime();

    // Reloads only when the pointer enters a new minute, or after the long click reset the value
    // to -1.
    if (lastZoomWndMinute - beginningMinuteMultiplierInMillis != 0) {
      lastZoomWndMinute = beginningMinuteMultiplierInMillis;

      loadZoomImages(minuteMultiplierTime, ZoomType.SIMPLE);
    }
  }

  @Override
  protected int getNormalizedPointerX(float x) {
    // Uses the raw touch x, since the touch view and the progress bar are measured in the same
    // pixels here.
    return (int) x;
  }

}
