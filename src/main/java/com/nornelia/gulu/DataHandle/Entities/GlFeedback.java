/*
 * Carries the text of one feedback message in a single content field.
 */
package com.nornelia.gulu.DataHandle.Entities;

/**
 * 意见反馈 (POST entities.glfeedback/postFeedback).
 */
public class GlFeedback {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
