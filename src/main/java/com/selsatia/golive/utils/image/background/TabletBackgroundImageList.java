/*
 * Lists landscape tablet background sizes in a fixed order: 4:3, 16:9, then 16:10, each group
 * ascending.
 */
package com.selsatia.golive.utils.image.background;

import java.util.ArrayList;

/**
 * Landscape background sizes offered for tablets (the biggest is 2560x1600).
 */
class TabletBackgroundImageList extends ArrayList<BackgroundImage> {
    /**
     * getRatio runs above 1 here, for example 1.6 for 1920x1200.
     */
    TabletBackgroundImageList() {
        add(new BackgroundImage(1024, 768, "4:3"));
        add(new BackgroundImage(2048, 1536, "4:3"));
        add(new BackgroundImage(1280, 720, "16:9"));
        add(new BackgroundImage(1920, 1080, "16:9"));
        add(new BackgroundImage(1280, 800, "16:10"));
        add(new BackgroundImage(1920, 1200, "16:10"));
        add(new BackgroundImage(2560, 1600, "16:10"));
    }
}
