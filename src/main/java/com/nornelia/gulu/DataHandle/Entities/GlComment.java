/*
 * Carries a rating of an order, with a rank and text; it has setters and no getters, so it is
 * filled in and handed on whole.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlComment {

    private String orderId;
    private short rank;
    private String commentContent;

    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setRank(short rank) { this.rank = rank; }
    public void setCommentContent(String commentContent) { this.commentContent = commentContent; }
}
