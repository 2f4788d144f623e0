/*
 * Drives a video player's scrubber bar, a row of thumbnail ImageViews, and a zoom window of three
 * images for adjacent minutes. initScrubberBar must run first: it creates the thumbnails, sizes
 * the zoom window and attaches the touch and long-click listeners. After that, isInitialized
 * returns true. A touch-down stores the x position. A long press opens the zoom window, and
 * dragging moves it and loads zoom images. Releasing seeks through the subclass, or clicks the
 * thumbnail under the finger. Subclasses supply click handling, pointer mapping, progress setting
 * and thumbnail loading. clearScrubberBar stops loading, hides the thumbnails, detaches the
 * listeners and clears the initialized flag.
 */
package com.selsatia.golive.utils.scrub;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selsatia.golive.R;
import com.selsatia.golive.loader.ScrubLoader;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.image.ImageDownloadManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class BaseScrubManager {

  private static final String TAG = BaseScrubManager.class.getName();
  /**
   * View tag key under which each zoom image stores the time in milliseconds it stands for.
   */
  public static final int TAG_IMAGE_ZOOM_TIME = R.id.zoom_image_time;
  protected static final long MINUTE_MILLS = 60 * 1000;
  /**
   * Width to height ratio of one thumbnail; e.g. a 160 px wide thumbnail is 120 px high.
   */
  public static final float SCRUB_SIZE_RATIO = 4 / 3f;

  protected LinearLayout scrubberBar;
  protected RelativeLayout scrubberBarWnd;
  protected SeekBar progressFullscreen;
  protected Context context;
  protected ImageView scrubZoomImg1;
  protected ImageView scrubZoomImg2;
  protected ImageView scrubZoomImg3;
  /**
   * Number of thumbnails from an integer resource; it sets the width of each one.
   */
  protected int scrubberImagesCount;
  /**
   * Kept from ACTION_DOWN because the long-click callback gets no coordinates and places the zoom
   * window with this value.
   */
  protected float lastZoomDownX;
  /**
   * Once set, move events drag the zoom window and up events seek through it instead of clicking a
   * thumbnail.
   */
  protected boolean wndZoomLongClicked = false;
  /**
   * Holds the last minute loaded into the zoom window so subclasses skip reloading the same
   * minute; -1 forces the next load.
   */
  protected long lastZoomWndMinute;
  protected String channelId;
  private VideoPlayerView playerView;
  private boolean initialized;
  /**
   * Set after the LIVE zoom type puts the live icon in the centre image, so the next SIMPLE or
   * PRE_LIVE load restarts its loading animation.
   */
  private boolean liveImageWasSet = false;
  private View.OnClickListener scrubClickListener;

  public BaseScrubManager(VideoPlayerView playerView) {
    this.playerView = playerView;
    scrubberBar = playerView.getScrubberBar();
    scrubberBarWnd = playerView.getScrubberBarWnd();
    progressFullscreen = playerView.getProgressFullscreen();
    context = playerView.getContext();
    setInitialized(false);

    scrubberImagesCount = getContext().getResources().getInteger(R.integer.player_scrubber_images_count);
  }

  public void hideScrubberZoomWnd() {
    if (scrubberBarWnd.getVisibility() != View.GONE) {
      scrubberBarWnd.setVisibility(View.GONE);
    }
  }

  private View.OnLongClickListener scrubberBarLongClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      wndZoomLongClicked = true;

      scrubberBarWnd.setVisibility(View.VISIBLE);
      scrubberBarWnd.setTranslationX(getSrubberWndX(lastZoomDownX));
      // Resets the minute so the first load after opening always runs, even at the same position
      // as last time.
      lastZoomWndMinute = -1;
      loadZoomByCoordinateX(getNormalizedPointerX(lastZoomDownX));
      // Returning false does not consume the long click.
      return false;
    }
  };
  private View.OnTouchListener scrubTouchListener = new View.OnTouchListener() {
    private long lastAnimationStartTime;
    private static final int SCRUBBER_WND_ANIMATION_DELAY = 40;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastZoomDownX = event.getX();
          playerView.maybeShowFullscreenControls(false);

          break;
        case MotionEvent.ACTION_MOVE:
          if (wndZoomLongClicked) {
            // Throttles updates to one per 40 ms, and each animation lasts exactly that long, so a
            // new move begins about when the last one ends.
            if (scrubberBar != null && Calendar.getInstance().getTimeInMillis() - lastAnimationStartTime > SCRUBBER_WND_ANIMATION_DELAY) {
              lastAnimationStartTime = Calendar.getInstance().getTimeInMillis();
              float x = event.getX();
              scrubberBarWnd.animate()
                      .translationX(getSrubberWndX(x))
                      .setDuration(SCRUBBER_WND_ANIMATION_DELAY)
                      .start();
              loadZoomByCoordinateX(getNormalizedPointerX(x));
            }
          }
          break;
        case MotionEvent.ACTION_UP:
          if (wndZoomLongClicked) {
            setProgressByZoomWindow(event.getX());

            // While the player is neither playing nor preparing, the zoom window stays open and
            // long-click mode stays on after release.
            if (playerView.isPlayerPlayingOrPreparing()) {
              wndZoomLongClicked = false;
              hideScrubberZoomWnd();
            }

          } else {
            if (scrubberBar.getChildCount() > 0) {
              // Maps x to a thumbnail index; e.g. a 1000 px view with 8 children and x = 630 gives
              // 5.04, which becomes index 5. An index past the last child makes getChildAt return
              // null, which the next check handles.
              View childAt = scrubberBar.getChildAt((int) (event.getX() / view.getWidth() * scrubberBar.getChildCount()));
              if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
                childAt.performClick();
              }
            }
          }
          playerView.maybeShowFullscreenControls(true);
          break;
      }

      // Not consuming the event lets the view's normal handling run, which is what detects the
      // long press.
      return false;
    }
  };

  /**
   * A null channel still builds the bar but leaves channelId null.
   */
  public void initScrubberBar(Channel channel, Program program) {
    if (scrubberBar == null) {
      Log.e(TAG, "initScrubberBar() failed: scrubberBar is null");

      return;
    }
    if (channel != null) {
      channelId = channel.getId();
    } else {
      Log.e(TAG, "channel.getId() failed: channel is null");
      channelId = null;
    }

    scrubClickListener = createScrubClickListener();

    int displayWidth = getDisplayWidth();
    // E.g. a 1280 px bar with 8 thumbnails gives each a width of 160 and a height of 120.
    int scrubWidth = displayWidth / scrubberImagesCount;
    int scrubHeight = (int) (scrubWidth / SCRUB_SIZE_RATIO);

    // A bar that already has children is cleared and emptied, then rebuilt by one recursive call
    // that sees zero children.
    if (scrubberBar.getChildCount() == 0) {
      Context context = getContext();
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrubWidth, scrubHeight);
      for (int i = 0; i < scrubberImagesCount; ++i) {
        ImageView img = createScrubImageView(context, i);
        // All thumbnails share one click listener, which tells them apart by their tag.
        img.setOnClickListener(scrubClickListener);

        scrubberBar.addView(img, params);
      }

      scrubberBar.invalidate();
      initZoomScrubs(scrubWidth, scrubHeight);

      setInitialized(true);
    } else {
      clearScrubberBar();
      scrubberBar.removeAllViews();
      initScrubberBar(channel, program); // via recursion
    }
  }

  /**
   * The tag holds the thumbnail's index for the subclass click fallback, and the view stays GONE
   * until it gets an image.
   */
  private ImageView createScrubImageView(Context context, int tag) {
    ImageView img = new ImageView(context);
    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    img.setLayoutParams(imgParams);
    img.setAdjustViewBounds(true);
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    img.setTag(tag);
    img.setVisibility(View.GONE);
    img.setContentDescription("player_scrub");

    return img;
  }

  protected abstract View.OnClickListener createScrubClickListener();

  private void initZoomScrubs(int scrubWidth, int scrubHeight) {
    View pointerTouchView = playerView.findViewById(R.id.player_scrubber_bar_touch_view);
    pointerTouchView.setOnLongClickListener(scrubberBarLongClickListener);
    pointerTouchView.setOnTouchListener(scrubTouchListener);

    int strokeSize = getContext().getResources().getDimensionPixelSize(R.dimen.scrubber_wnd_stroke);
    // The window holds two thumbnail widths plus a stroke on each side; e.g. 160x120 thumbnails
    // with a 4 px stroke give 328x128.
    RelativeLayout.LayoutParams wndLayoutParams = new RelativeLayout.LayoutParams(2 * scrubWidth + 2 * strokeSize, scrubHeight + 2 * strokeSize);
    scrubberBarWnd.setLayoutParams(wndLayoutParams);

    scrubZoomImg1 = (ImageView) playerView.findViewById(R.id.wnd_img_1);
    ViewGroup.LayoutParams newParams = scrubZoomImg1.getLayoutParams();
    newParams.width = scrubWidth;
    newParams.height = scrubHeight;
    // The second and third zoom images reuse this same LayoutParams object, so all three share one
    // size.
    scrubZoomImg1.setLayoutParams(newParams);

    scrubZoomImg2 = (ImageView) playerView.findViewById(R.id.wnd_img_2);
    scrubZoomImg2.setLayoutParams(newParams);

    scrubZoomImg3 = (ImageView) playerView.findViewById(R.id.wnd_img_3);
    scrubZoomImg3.setLayoutParams(newParams);

    // The side images are shifted one thumbnail width left and right of the centre image.
    scrubZoomImg1.setTranslationX(-1 * scrubWidth);
    scrubZoomImg3.setTranslationX(scrubWidth);
  }

  public abstract void loadScrubImages();

  protected abstract void setProgressByZoomWindow(float xOnControls);

  protected abstract void loadZoomByCoordinateX(int xOnControls);

  protected abstract int getNormalizedPointerX(float x);

  public void stopScrubLoading() {
    if (getScrubLoader() != null) {
      getScrubLoader().stopScrubLoading();
    }
  }

  public void clearScrubberBar() {
    if (scrubberBar == null) {
      Log.e(TAG, "clearScrubberBar failed: scrubberBar is null");

      return;
    }

    // Loading is stopped before the images are cleared and hidden.
    stopScrubLoading();

    int childCount = scrubberBar.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      if (scrubberBar.getChildAt(i) instanceof ImageView) {
        ImageView scrubImage = ((ImageView) scrubberBar.getChildAt(i));
        scrubImage.setImageDrawable(null);
        scrubImage.setVisibility(View.GONE);
      }
    }

    // Detaches the listeners that initZoomScrubs attached; they return only on the next
    // initScrubberBar.
    View pointerTouchView = playerView.findViewById(R.id.player_scrubber_bar_touch_view);
    pointerTouchView.setOnLongClickListener(null);
    pointerTouchView.setOnTouchListener(null);

    setInitialized(false);
  }

  /**
   * Centres the window on the pointer and clamps it only on the left; e.g. a pointer at 100 and a
   * 328 px window give -64, which becomes 0.
   */
  protected int getSrubberWndX(float x) {
    int result = getNormalizedPointerX(x) - scrubberBarWnd.getWidth() / 2;
    if (result < 0) {
      result = 0;
    }
    return result;
  }

  protected Context getContext() {
    return context;
  }

  protected String getChannelId() {
    return channelId;
  }

  protected int getDisplayWidth() {
    return playerView.getScrubBarWidth();
  }

  protected ScrubLoader getScrubLoader() {
    return playerView.getScrubLoader();
  }

  protected void loadZoomImages(long currentTimeMillis, ZoomType zoomType) {
    ScrubLoader scrubLoader = getScrubLoader();
    if (scrubLoader == null) {
      return;
    }

    String channelId = getChannelId();

    // Only SIMPLE and PRE_LIVE reach this; the centre image gets a loading animation after a live
    // icon, and otherwise any animation is cleared.
    if (zoomType == ZoomType.SIMPLE || zoomType == ZoomType.PRE_LIVE) {
      if (liveImageWasSet) {
        ImageDownloadManager.showLoadingAnimation(scrubZoomImg2);
        liveImageWasSet = false;
      } else {
        ImageDownloadManager.clearLoadingAnimation(scrubZoomImg2);
      }
    }

    Calendar loadTimeCalendar = GregorianCalendar.getInstance();
    loadTimeCalendar.setTimeInMillis(currentTimeMillis);
    // Rounds down to the start of the minute; e.g. 10:15:42.300 becomes 10:15:00.000.
    loadTimeCalendar.set(Calendar.SECOND, 0);
    loadTimeCalendar.set(Calendar.MILLISECOND, 0);
    long calendarTimeMillis = loadTimeCalendar.getTime().getTime(); // current zoom window start time (rounded to start current minute)

    ArrayList<ScrubLoader.ScrubInfo> scrubInfoList = new ArrayList<>(3);
    // Left, centre and right images show the previous, current and next minute.
    scrubInfoList.add(new ScrubLoader.ScrubInfo(calendarTimeMillis - MINUTE_MILLS, scrubZoomImg1, ScrubLoader.ScrubType.ZOOM_BORDER_LEFT));
    scrubInfoList.add(new ScrubLoader.ScrubInfo(calendarTimeMillis, scrubZoomImg2, ScrubLoader.ScrubType.ZOOM_CENTER));
    scrubInfoList.add(new ScrubLoader.ScrubInfo(calendarTimeMillis + MINUTE_MILLS, scrubZoomImg3, ScrubLoader.ScrubType.ZOOM_BORDER_RIGHT));

    for (ScrubLoader.ScrubInfo scrubInfo : scrubInfoList) {
      // Tags each image with its time before the request is made.
      scrubInfo.preview.setTag(TAG_IMAGE_ZOOM_TIME, scrubInfo.time);
    }

    // PRE_LIVE shows the live icon on the right image, and LIVE shows it in the centre with the
    // right image black. Both retag those images with the current time.
    if (zoomType == ZoomType.PRE_LIVE) {
      scrubZoomImg3.setImageResource(R.drawable.ic_live);
      scrubZoomImg3.setTag(TAG_IMAGE_ZOOM_TIME, System.currentTimeMillis());
    } else if (zoomType == ZoomType.LIVE) {
      scrubZoomImg2.setImageResource(R.drawable.ic_live);
      scrubZoomImg3.setImageResource(android.R.color.black);
      scrubZoomImg2.setTag(TAG_IMAGE_ZOOM_TIME, System.currentTimeMillis());
      scrubZoomImg3.setTag(TAG_IMAGE_ZOOM_TIME, System.currentTimeMillis());
      liveImageWasSet = true;
    }

    scrubLoader.loadZoomScrubs(channelId, scrubInfoList);
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Set false by the constructor and clearScrubberBar, and true only after initScrubberBar builds
   * the bar.
   */
  public void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  protected enum ZoomType {
    SIMPLE,
    PRE_LIVE,
    LIVE
  }
}
