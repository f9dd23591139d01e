package com.nornelia.gulu.DataHandle.Entities;

import com.google.gson.annotations.Expose;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;

public class GlOrderField {

    @Expose private int fieldId;
    @Expose private String orderDay;
    @Expose private String startTime;
    @Expose private String endTime;
    @Expose private int fieldNum;

    public GlOrderField() {
    }

    // Slots are half hours of the day (0..47); the order runs from the start of the first slot to the end of the last.
    public GlOrderField(int fieldId, String date, int firstSlot, int lastSlot, int fieldNum) {
        this.fieldId = fieldId;
        this.orderDay = date;
        this.startTime = TimeFormat.setTime(date, firstSlot);
        this.endTime = TimeFormat.setTime(date, lastSlot + 1);
        this.fieldNum = fieldNum;
    }

    public void setFieldId(int fieldId) { this.fieldId = fieldId; }
    public String getOrderDay() { return orderDay; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public int getFieldNum() { return fieldNum; }
    public void setFieldNum(int fieldNum) { this.fieldNum = fieldNum; }
}
