/*
 * Callback taking an int message code; REFRESH is the one code it defines.
 */
package com.nornelia.gulu.DataHandle.Interface;

public interface OrderListener {
    public static final int REFRESH =100;
    void sendMsg(int msg);
}
