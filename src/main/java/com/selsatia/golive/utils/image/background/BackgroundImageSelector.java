/*
 * Picks a background image for the device: it reads the display size in pixels, then chooses from
 * a phone or tablet image list. getDeviceScreen builds a screen-sized BackgroundImage, and select
 * takes that object. select drops images too small for the screen, then picks the one whose ratio
 * is closest to the screen's. If no image is large enough, it falls back to the largest fixed
 * image for that device type.
 */
package com.selsatia.golive.utils.image.background;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selsatia.golive.R;
import com.selsatia.golive.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class BackgroundImageSelector {

  /**
   * Returned by select when every phone image was filtered out as too small.
   */
  private final BackgroundImage PHONE_BIGGEST_IMAGE =
      new BackgroundImage(1440, 2560, "9:16");
  private final BackgroundImage TABLET_BIGGEST_IMAGE =
      new BackgroundImage(2560, 1600, "16:10");
  private Context context;

  public BackgroundImageSelector(Context context) {
    this.context = context;
  }

  /**
   * Phones get a portrait shape and tablets a landscape one, whatever the current rotation; e.g.
   * metrics of 1920x1080 give 1080x1920 for a phone and 1920x1080 for a tablet.
   */
  public BackgroundImage getDeviceScreen(boolean isPhone) {

    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    int imageWidth;
    int imageHeight;
    if (isPhone) {
      imageWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
      imageHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    } else {
      imageWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
      imageHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }
    Log.d("SCREEN_SIZE", "[" + imageWidth + ", " + imageHeight + "]");
    return new BackgroundImage(imageWidth, imageHeight, "dummy_screen_ratio");
  }

  /**
   * A new list is built on each call, because filterSmallImages and findProperImage both change
   * the list they are given.
   */
  public BackgroundImage select(BackgroundImage deviceScreen, boolean isPhone) {
    ArrayList<BackgroundImage> availableBackgroundImages = getAvailableBackgroundImages(isPhone);
    filterSmallImages(deviceScreen, availableBackgroundImages);
    if (availableBackgroundImages.isEmpty()) {
      if (isPhone) {
        return PHONE_BIGGEST_IMAGE;
      } else {
        return TABLET_BIGGEST_IMAGE;
      }
    }
    return findProperImage(deviceScreen, availableBackgroundImages);
  }

  public boolean isPhone() {
    return context.getResources().getBoolean(R.bool.device_is_phone);
  }

  private ArrayList<BackgroundImage> getAvailableBackgroundImages(boolean isPhone) {
    if (isPhone) {
      return new PhoneBackgroundImageList();
    } else {
      return new TabletBackgroundImageList();
    }
  }

  /**
   * An image is kept only if it covers at least 90% of the screen in both dimensions; e.g. a
   * 1080x1920 screen gives limits of 972x1728, so a 960x2000 image is removed for its width.
   */
  private void filterSmallImages(final BackgroundImage deviceScreen, ArrayList<BackgroundImage> backgrounds) {
    int arrayWidth = (int) (deviceScreen.getWidth() * 0.9);
    int arrayHeight = (int) (deviceScreen.getHeight() * 0.9);

    ListIterator<BackgroundImage> iterator = backgrounds.listIterator();
    while (iterator.hasNext()) {
      BackgroundImage backgroundImage = iterator.next();
      if (arrayWidth > backgroundImage.getWidth() || arrayHeight > backgroundImage.getHeight()) {
        iterator.remove();
      }
    }

  }

  private BackgroundImage findProperImage(BackgroundImage deviceScreen, ArrayList<BackgroundImage> backgrounds) {
    if (backgrounds.isEmpty()) {
      throw new IllegalArgumentException("Array with backgrounds can't be empty");
    }
    // The screen is inserted and sorted with the images, so its neighbours in the sorted list are
    // the images with the nearest lower and higher ratio.
    backgrounds.add(deviceScreen);
    Collections.sort(backgrounds, new SortImagesByRatio());

    BackgroundImage backgroundImage;

    // At either end of the list only one neighbour exists, and the list holds at least two entries
    // because the input was not empty.
    if (backgrounds.indexOf(deviceScreen) == 0) {  // if deviceScreen image is first position in the list
      backgroundImage = backgrounds.get(1);
    } else if (backgrounds.indexOf(deviceScreen) == backgrounds.size() - 1) { // if deviceScreen image is last position in the list
      backgroundImage = backgrounds.get(backgrounds.size() - 2);
    } else {
      int deviceScreenIndex = backgrounds.indexOf(deviceScreen);
      BackgroundImage leftNearestImage = backgrounds.get(deviceScreenIndex - 1);
      BackgroundImage rightNearestImage = backgrounds.get(deviceScreenIndex + 1);

      float leftDif = deviceScreen.getRatio() - leftNearestImage.getRatio();
      float rightDif = rightNearestImage.getRatio() - deviceScreen.getRatio();

      // When both differences are equal, the lower-ratio image on the left is chosen.
      if (leftDif > rightDif) {
        backgroundImage = rightNearestImage;
      } else {
        backgroundImage = leftNearestImage;
      }

    }

    // Among images sharing the chosen ratio tag, the one with the smallest width wins, so the
    // smallest image that passed the size filter is used.
    for (BackgroundImage background : backgrounds) {
      if (background.getRatioTag().equals(backgroundImage.getRatioTag())) {
        if (background.getWidth() < backgroundImage.getWidth()) {
          backgroundImage = background;
        }
      }
    }

    return backgroundImage;
  }

  /**
   * Returns 0 for equal ratios.
   */
  private class SortImagesByRatio implements Comparator<BackgroundImage> {
    /**
     * Compares by sign rather than casting the float difference to int; e.g. 0.5625 - 0.6 =
     * -0.0375 would truncate to 0, but here it gives -1.
     */
    @Override
    public int compare(BackgroundImage backgroundImage1, BackgroundImage backgroundImage2) {
      float dif = backgroundImage1.getRatio() - backgroundImage2.getRatio();
      if (dif > 0) {
        return 1;
      }
      if (dif < 0) {
        return -1;
      }
      return 0;
    }
  }

}
