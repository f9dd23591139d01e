/*
 * Holds one half-hour slot's count and price, with a settable checked flag.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlHalfHourStatus {

    private int count;
    private double price;
    private boolean checked;

    public int getCount() { return count; }
    public double getPrice() { return price; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
