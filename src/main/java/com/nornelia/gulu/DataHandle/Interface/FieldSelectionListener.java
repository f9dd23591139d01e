/*
 * Callback that reports a message code, a list position and content; it defines the codes
 * CHECK_OPERATION and LOAD_FINISH.
 */
package com.nornelia.gulu.DataHandle.Interface;

public interface FieldSelectionListener {
    static final int CHECK_OPERATION = 0;
    static final int LOAD_FINISH = 1;

    void sendMsg(int msg, int position, Object content);
}
