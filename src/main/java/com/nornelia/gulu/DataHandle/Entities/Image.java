/*
 * Carries one image's content as a string in a field named image_content.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class Image {

    private String image_content;

    public void setImage_content(String image_content) { this.image_content = image_content; }
}
