/*
 * Callback to start a conversation; the short constants tag it private or group.
 */
package com.nornelia.gulu.Rongyun.Listener;

public interface ConversationListener {
    public static final short PRIVATE = 0;
    public static final short GROUP = 1;

    void startConversation(short type, String targetId, String title);
}
