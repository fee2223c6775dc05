package com.garvitia.android.model;

import android.graphics.Bitmap;

/**
 * An in-app item of the game, shown with its icon.
 */
public class InApp {
    private String iconUrl;
    private Bitmap imgBitmap;

    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public Bitmap getImgBitmap() { return imgBitmap; }
    public void setImgBitmap(Bitmap imgBitmap) { this.imgBitmap = imgBitmap; }
}
