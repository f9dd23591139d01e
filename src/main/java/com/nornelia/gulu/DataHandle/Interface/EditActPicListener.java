/*
 * Callback for picture-editing events: an int message code, optionally with an attached object.
 */
package com.nornelia.gulu.DataHandle.Interface;

public interface EditActPicListener {
    void sendMsg(int msg);
    void sendMsg(int msg,Object obj);
}
