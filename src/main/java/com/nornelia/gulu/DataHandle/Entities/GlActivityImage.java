/*
 * Describes one image of an activity, and picks out the cover from an activity's image list by its
 * property value.
 */
package com.nornelia.gulu.DataHandle.Entities;

import java.util.List;

public class GlActivityImage {

    private int imageId;
    private int activityId;
    private String imageUrl;
    private short imageProperty;

    public GlActivityImage() {
    }

    public GlActivityImage(int imageId, int activityId, String imageUrl, short imageProperty) {
        this.imageId = imageId;
        this.activityId = activityId;
        this.imageUrl = imageUrl;
        this.imageProperty = imageProperty;
    }

    public String getImageUrl() { return imageUrl; }
    public short getImageProperty() { return imageProperty; }
    public void setImageProperty(short imageProperty) { this.imageProperty = imageProperty; }

    // The cover is the image whose property is 1; null when there is none.
    public static GlActivityImage getCoverImage(List<GlActivityImage> images) {
        // Returns the first match in list order, so if several images have property 1 the earliest
        // wins; the list itself must not be null.
        for (GlActivityImage image : images) {
            if (image.imageProperty == 1) return image;
        }
        return null;
    }
}
