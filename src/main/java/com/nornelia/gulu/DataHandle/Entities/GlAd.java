/*
 * Holds one advert as read from the server: its image and the category and id of what it points
 * to.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlAd {

    private String adImage;
    private int adCategoryId;
    private int adTargetId;

    public String getAdImage() { return adImage; }
    public int getAdCategoryId() { return adCategoryId; }
    public int getAdTargetId() { return adTargetId; }
}
