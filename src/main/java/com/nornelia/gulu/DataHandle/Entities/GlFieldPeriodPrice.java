/*
 * Start and end strings of a period and its unit price; nothing in this class sets them, and the
 * getters only read them.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlFieldPeriodPrice {

    private String periodStart;
    private String periodEnd;
    private double unitPrice;

    public String getPeriodStart() { return periodStart; }
    public String getPeriodEnd() { return periodEnd; }
    public double getUnitPrice() { return unitPrice; }
}
