// Stand-in for the WeChat SDK (not served by any registry): a billing service that always answers
// unpaid. sendReq(PayReq) starts <package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK) with
// extras marking a pay result; handleIntent of such an intent hands the handler, synchronously, a
// PayResp (type 5) with errCode -2 (not paid). Any other intent: handleIntent returns false and
// calls nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String EXTRA_TYPE = "wxstub.resp_type";
    static final String EXTRA_ERR_CODE = "wxstub.err_code";
    static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
                intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
