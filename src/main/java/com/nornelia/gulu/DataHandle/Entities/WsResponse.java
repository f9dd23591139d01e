/*
 * Holds a web service reply: a result code and text, plus the user id, tokens, head image and
 * phone that only some replies fill. Fields absent from a reply keep Java defaults, 0 or null.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class WsResponse {

    private int resultcode;
    private String result;
    private int userId;
    private String token;
    private String ryToken;
    private String headImage;
    private String phoneNumber;

    public int getResultcode() { return resultcode; }
    public String getResult() { return result; }
    public int getUserId() { return userId; }
    public String getToken() { return token; }
    public String getRyToken() { return ryToken; }
    public String getHeadImage() { return headImage; }
    public String getPhoneNumber() { return phoneNumber; }
}
