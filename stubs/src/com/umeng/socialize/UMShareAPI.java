// Stand-in for the Umeng share SDK (not served by any registry): no third-party sign-in service is
// reached. doOauthVerify completes at once with the openid from the system property signin.openid
// (map key "uid" for SINA, "openid" otherwise), "access_token" from signin.token (default "") and
// an empty "refresh_token"; with no signin.openid set it reports onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openid = System.getProperty("signin.openid");
        if (openid == null || openid.isEmpty()) {
            listener.onCancel(platform, ACTION_AUTH);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", openid);
        data.put("access_token", System.getProperty("signin.token", ""));
        data.put("refresh_token", "");
        listener.onComplete(platform, ACTION_AUTH, data);
    }

    /** Nothing to finish: no sign-in screen is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
