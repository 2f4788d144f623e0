/*
 * Lists portrait phone background sizes in a fixed order: grouped by ratio tag, each group
 * ascending.
 */
package com.selsatia.golive.utils.image.background;

import java.util.ArrayList;

/**
 * Portrait background sizes offered for phones (the biggest is 1440x2560).
 */
class PhoneBackgroundImageList extends ArrayList<BackgroundImage> {
    /**
     * Width divided by height stays below 1 here, for example 0.6 for 480x800.
     */
    PhoneBackgroundImageList() {
        add(new BackgroundImage(480, 800, "3:5"));
        add(new BackgroundImage(768, 1280, "3:5"));
        add(new BackgroundImage(720, 1280, "9:16"));
        add(new BackgroundImage(1080, 1920, "9:16"));
        add(new BackgroundImage(1440, 2560, "9:16"));
        add(new BackgroundImage(1080, 2160, "9:18"));
    }
}
