/*
 * Holds one bookable field of a shop: its ids, name, image, lowest price, sales count, charge type
 * and price per time.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.google.gson.annotations.Expose;

public class GlField {

    @Expose private int fieldId;
    @Expose private int shopId;
    @Expose private String fieldName;
    @Expose private String fieldImage;
    @Expose private double fieldMinPrice;
    @Expose private int saleAmount;
    @Expose private int chargeType;
    @Expose private double pricePerTime;

    public int getFieldId() { return fieldId; }
    public int getShopId() { return shopId; }
    public String getFieldName() { return fieldName; }
    public String getFieldImage() { return fieldImage; }
    public double getFieldMinPrice() { return fieldMinPrice; }
    public int getSaleAmount() { return saleAmount; }
    public int getChargeType() { return chargeType; }
    public double getPricePerTime() { return pricePerTime; }
}
