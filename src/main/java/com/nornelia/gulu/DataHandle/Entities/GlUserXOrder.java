/*
 * Joins an order's creation date with the ordering user's head image and the consignee name and
 * mobile given on it.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlUserXOrder {

    private String headImage;
    private String orderConsignee;
    private String orderMobile;
    private String orderCreateDate;

    public String getHeadImage() { return headImage; }
    public String getOrderConsignee() { return orderConsignee; }
    public String getOrderMobile() { return orderMobile; }
    public String getOrderCreateDate() { return orderCreateDate; }
}
