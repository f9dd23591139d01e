// Stand-in for the WeChat SDK (not served by any registry): a pay request; see IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String prepayId;
    public String packageValue;
    public String timeStamp;
    public String sign;
}
