/*
 * Names one sport, listed inside GlShop.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlSportCategory {

    private String sportName;

    public String getSportName() { return sportName; }
}
