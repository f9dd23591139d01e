/*
 * Holds a user's account and profile data: id, phone, password, names, birthday, gender, head
 * image and ryToken, all marked @Expose for Gson.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.google.gson.annotations.Expose;

public class GlUser {

    /**
     * Integer rather than int, so an unknown id stays null instead of 0 and, under Gson's default,
     * is left out of the JSON.
     */
    @Expose private Integer userId;
    @Expose private String phoneNumber;
    /**
     * Has a setter but no getter, so outside code can put a password in but never read it back.
     */
    @Expose private String password;
    @Expose private String nickName;
    @Expose private String realName;
    @Expose private String birthDay;
    @Expose private short gender;
    @Expose private String headImage;
    @Expose private String ryToken;

    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getBirthDay() { return birthDay; }
    public void setBirthDay(String birthDay) { this.birthDay = birthDay; }
    public short getGender() { return gender; }
    public void setGender(short gender) { this.gender = gender; }
    public String getHeadImage() { return headImage; }
    public void setHeadImage(String headImage) { this.headImage = headImage; }
    public String getRyToken() { return ryToken; }
    public void setRyToken(String ryToken) { this.ryToken = ryToken; }
}
