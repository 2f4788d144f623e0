/*
 * Picasso transformation that scales a logo so its longer side equals logoMaxSize while keeping
 * its aspect ratio; it enlarges small logos as well as shrinking large ones.
 */
package com.selsatia.golive.utils.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class MenuLogoTransformation implements Transformation {

    private int logoMaxSize;

    public MenuLogoTransformation(int sizeMax) {
        this.logoMaxSize = sizeMax;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        double aspectRatioH = source.getHeight() / (double) source.getWidth();
        int targetWidth;
        int targetHeight;
        // Example: with max 100, a 200x400 logo has ratio 2.0, giving height 100 and width 50,
        // while a 400x200 logo gets width 100 and height 50. Square logos take the else branch.
        if(aspectRatioH > 1.0d){
            targetHeight = logoMaxSize;
            targetWidth = (int) (logoMaxSize / aspectRatioH);
        }else{
            targetWidth = logoMaxSize;
            targetHeight = (int) (logoMaxSize * aspectRatioH);
        }
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "menu_logo_" + logoMaxSize;
    }
}
