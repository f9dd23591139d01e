/*
 * Opens the IM connection for the signed-in user by passing the token to RongIM.connect. The
 * outcome of the asynchronous attempt is only logged under TAG, and nothing is returned to the
 * caller or called back on it.
 */
package com.nornelia.gulu.Rongyun.utils;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Connects the IM client with the user's token (RongIM.init must have run). */
public class RYConnect {
    private static final String TAG = "RYConnect";

    public static void connect(Context context, String ryToken) {
        RongIM.connect(ryToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // A rejected token ends the attempt here, and no new token is requested.
                Log.e(TAG, "token incorrect");
            }

            @Override
            public void onSuccess(String userId) {
                Log.d(TAG, "connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "connect failed: " + errorCode);
            }
        });
    }
}
