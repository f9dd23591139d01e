// Stand-in for the WeChat SDK (not served by any registry): an answer handed to IWXAPIEventHandler.onResp;
// errCode 0 is success, -2 the user did not complete it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
