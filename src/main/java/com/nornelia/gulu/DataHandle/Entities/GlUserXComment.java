/*
 * Joins a comment with its writer: head image and real name beside the comment date, text and
 * rank. Rank is an int here but a short in GlComment.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlUserXComment {

    private String headImage;
    private String realName;
    private String commentDate;
    private String commentContent;
    private int rank;

    public String getHeadImage() { return headImage; }
    public String getRealName() { return realName; }
    public String getCommentDate() { return commentDate; }
    public String getCommentContent() { return commentContent; }
    public int getRank() { return rank; }
}
