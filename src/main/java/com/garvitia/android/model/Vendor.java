/*
 * Plain mutable bean for one payment channel; its accessors store and return values as given.
 */
package com.garvitia.android.model;

import android.graphics.Bitmap;

/**
 * A payment channel offered for a top-up; goodsCode is the store SKU the channel sells.
 */
public class Vendor {
    private String id;
    private String code;
    private String name;
    private String iconUrl;
    private String goodsCode;
    /**
     * The bitmap is not loaded from iconUrl here; it stays null until setImgBitmap is called, so
     * views must handle a missing icon.
     */
    private Bitmap imgBitmap;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getGoodsCode() { return goodsCode; }
    public void setGoodsCode(String goodsCode) { this.goodsCode = goodsCode; }
    public Bitmap getImgBitmap() { return imgBitmap; }
    public void setImgBitmap(Bitmap imgBitmap) { this.imgBitmap = imgBitmap; }
}
