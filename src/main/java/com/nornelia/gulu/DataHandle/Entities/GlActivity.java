/*
 * Holds one activity as read from the server: its times, place, price, places taken and allowed,
 * status, contact, text, tip, group and images. Besides the getters and setters it carries a
 * distance field, which compareTo orders on so that a list sorted with it runs from the smallest
 * distance up.
 */
package com.nornelia.gulu.DataHandle.Entities;

import java.util.ArrayList;
import java.util.List;

public class GlActivity implements Comparable<GlActivity> {

    private int activityId;
    private String activityName;
    /**
     * Start and stop times default to an empty string, so they stay non-null when the data leaves
     * them out.
     */
    private String activityStartTime = "";
    private String activityStopTime = "";
    private String activityAddress;
    private double activityLat;
    private double activityLng;
    private double activityPrice;
    /**
     * Has a getter but no setter, so outside code can only read it; it is filled from the data.
     */
    private int currentNum;
    private int limitNum;
    private short activityStatus;
    private String activityContact;
    private String activityContent;
    /**
     * Empty rather than null by default when the data has no tip.
     */
    private String activityTip = "";
    private String activityGroupName;
    private String activityGroupId;
    /**
     * Starts as an empty list, and getImages hands out this same list, so
     * GlActivityImage.getCoverImage can scan it even when the data sent no images.
     */
    private List<GlActivityImage> images = new ArrayList<>();
    /**
     * Stays 0 until setActualDistance is called, so an activity whose distance was never set sorts
     * ahead of every positive distance.
     */
    private double actualDistance;

    public int getActivityId() { return activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getActivityStartTime() { return activityStartTime; }
    public void setActivityStartTime(String activityStartTime) { this.activityStartTime = activityStartTime; }
    public String getActivityStopTime() { return activityStopTime; }
    public void setActivityStopTime(String activityStopTime) { this.activityStopTime = activityStopTime; }
    public String getActivityAddress() { return activityAddress; }
    public void setActivityAddress(String activityAddress) { this.activityAddress = activityAddress; }
    public double getActivityLat() { return activityLat; }
    public void setActivityLat(double activityLat) { this.activityLat = activityLat; }
    public double getActivityLng() { return activityLng; }
    public void setActivityLng(double activityLng) { this.activityLng = activityLng; }
    public double getActivityPrice() { return activityPrice; }
    public void setActivityPrice(double activityPrice) { this.activityPrice = activityPrice; }
    public int getCurrentNum() { return currentNum; }
    public int getLimitNum() { return limitNum; }
    public void setLimitNum(int limitNum) { this.limitNum = limitNum; }
    public short getActivityStatus() { return activityStatus; }
    public void setActivityStatus(short activityStatus) { this.activityStatus = activityStatus; }
    public String getActivityContact() { return activityContact; }
    public void setActivityContact(String activityContact) { this.activityContact = activityContact; }
    public String getActivityContent() { return activityContent; }
    public void setActivityContent(String activityContent) { this.activityContent = activityContent; }
    public String getActivityTip() { return activityTip; }
    public void setActivityTip(String activityTip) { this.activityTip = activityTip; }
    public String getActivityGroupName() { return activityGroupName; }
    public void setActivityGroupName(String activityGroupName) { this.activityGroupName = activityGroupName; }
    public String getActivityGroupId() { return activityGroupId; }
    public List<GlActivityImage> getImages() { return images; }
    public double getActualDistance() { return actualDistance; }
    public void setActualDistance(double actualDistance) { this.actualDistance = actualDistance; }

    // Nearest first, by the distance the adapters set.
    @Override
    public int compareTo(GlActivity another) {
        // Double.compare gives a total order, NaN included: 120.5 against 300.0 returns -1, so
        // this activity comes first in an ascending sort.
        return Double.compare(actualDistance, another.actualDistance);
    }
}
