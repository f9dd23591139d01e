/*
 * Holds one order for a shop or an activity: its type, target, amount, price, pay method, status,
 * contact details, date, image and the field slots booked. Every field is marked @Expose, so a
 * Gson set to skip unmarked fields still reads and writes all of them.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.google.gson.annotations.Expose;
import java.util.ArrayList;
import java.util.List;

public class GlOrder {

    @Expose private String orderId;
    @Expose private short orderType;
    /**
     * Id and name of the order's target, which is read together with orderType.
     */
    @Expose private int shopOrActivityId;
    @Expose private String shopOrActivityName;
    @Expose private int orderAmount;
    @Expose private double orderPrice;
    @Expose private short orderPayMethodId;
    @Expose private short orderStatus;
    @Expose private String orderRemark;
    @Expose private String orderMobile;
    @Expose private String orderConsignee;
    @Expose private String orderCreateDate;
    @Expose private String orderImage;
    /**
     * Starts empty, and getOrderField returns this same list, so booked slots can be added to it
     * through the getter.
     */
    @Expose private List<GlOrderField> orderField = new ArrayList<>();

    /**
     * The order id, name, price, status, date and image have getters only, so they come from the
     * data rather than from setters here.
     */
    public String getOrderId() { return orderId; }
    public short getOrderType() { return orderType; }
    public void setOrderType(short orderType) { this.orderType = orderType; }
    public int getShopOrActivityId() { return shopOrActivityId; }
    public void setShopOrActivityId(int shopOrActivityId) { this.shopOrActivityId = shopOrActivityId; }
    public String getShopOrActivityName() { return shopOrActivityName; }
    public int getOrderAmount() { return orderAmount; }
    public void setOrderAmount(int orderAmount) { this.orderAmount = orderAmount; }
    public double getOrderPrice() { return orderPrice; }
    public short getOrderPayMethodId() { return orderPayMethodId; }
    public void setOrderPayMethodId(short orderPayMethodId) { this.orderPayMethodId = orderPayMethodId; }
    public short getOrderStatus() { return orderStatus; }
    public void setOrderRemark(String orderRemark) { this.orderRemark = orderRemark; }
    public String getOrderMobile() { return orderMobile; }
    public void setOrderMobile(String orderMobile) { this.orderMobile = orderMobile; }
    public void setOrderConsignee(String orderConsignee) { this.orderConsignee = orderConsignee; }
    public String getOrderCreateDate() { return orderCreateDate; }
    public String getOrderImage() { return orderImage; }
    public List<GlOrderField> getOrderField() { return orderField; }
}
