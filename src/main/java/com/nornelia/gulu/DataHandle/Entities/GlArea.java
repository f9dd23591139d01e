/*
 * Holds an area name, nested inside GlShop data.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlArea {

    private String areaName;

    public String getAreaName() { return areaName; }
}
