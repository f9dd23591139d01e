/*
 * Holds one shop as read from the server: name, logo, images, address, phone, lowest price, rank,
 * position, status, tip, group, area and sport categories, plus a distance field that compareTo
 * orders on.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.google.gson.annotations.Expose;
import java.util.List;

public class GlShop implements Comparable<GlShop> {

    @Expose private int shopId;
    @Expose private String shopName;
    private String shopLogo;
    private String shopImage;
    @Expose private String shopAddress;
    private String shopPhone;
    private double shopMinPrice;
    private double shopRank;
    @Expose private double shopLat;
    @Expose private double shopLng;
    private int shopStatus;
    private String shopTip;
    private String shopGroupId;
    private GlArea glArea;
    private List<GlSportCategory> glSportCategorys;
    /**
     * Stays 0 until setActualDistance runs, so a shop with no distance set sorts ahead of any with
     * a positive one.
     */
    private double actualDistance;

    public int getShopId() { return shopId; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public String getShopLogo() { return shopLogo; }
    public String getShopImage() { return shopImage; }
    public String getShopAddress() { return shopAddress; }
    public String getShopPhone() { return shopPhone; }
    public double getShopMinPrice() { return shopMinPrice; }
    public double getShopRank() { return shopRank; }
    public double getShopLat() { return shopLat; }
    public double getShopLng() { return shopLng; }
    public int getShopStatus() { return shopStatus; }
    public String getShopTip() { return shopTip; }
    public String getShopGroupId() { return shopGroupId; }
    public GlArea getGlArea() { return glArea; }
    public List<GlSportCategory> getGlSportCategorys() { return glSportCategorys; }
    public double getActualDistance() { return actualDistance; }
    public void setActualDistance(double actualDistance) { this.actualDistance = actualDistance; }

    // Nearest first, by the distance the adapters set.
    @Override
    public int compareTo(GlShop another) {
        // With 850.0 against 120.0 this returns 1, so the other shop is placed first.
        return Double.compare(actualDistance, another.actualDistance);
    }
}
