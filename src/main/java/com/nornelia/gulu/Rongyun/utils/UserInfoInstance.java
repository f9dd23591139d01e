/*
 * Lazily creates one shared MyUserInfoProvider and returns it; every later call refreshes that
 * same provider before returning it, so any later Context argument goes unused.
 */
package com.nornelia.gulu.Rongyun.utils;

import android.content.Context;

import com.nornelia.gulu.Rongyun.Provider.MyUserInfoProvider;

/**
 * 用户信息提供者实例
 */
public class UserInfoInstance {
    private static MyUserInfoProvider myUserInfoProvider;

    public static MyUserInfoProvider getInstance(Context context) {
        if (myUserInfoProvider != null) {
            myUserInfoProvider.refresh();
            return myUserInfoProvider;
        }
        myUserInfoProvider = new MyUserInfoProvider(context);
        return myUserInfoProvider;
    }
}
