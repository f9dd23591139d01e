/*
 * Callback carrying an int message code, optionally with a string payload.
 */
package com.nornelia.gulu.DataHandle.Interface;

public interface InteractionListener {
    void sendMsg(int msg);
    void sendMsg(int msg,String content);
}
