/*
 * Lazily creates one shared MyGroupInfoProvider and returns it; every later call refreshes that
 * same provider before returning it, so any later Context argument goes unused.
 */
package com.nornelia.gulu.Rongyun.utils;

import android.content.Context;

import com.nornelia.gulu.Rongyun.Provider.MyGroupInfoProvider;

public class GroupInfoInstance {

    private static MyGroupInfoProvider myGroupInfoProvider;

    public static MyGroupInfoProvider getInstance(Context context) {
        if (myGroupInfoProvider != null) {
            myGroupInfoProvider.refresh();
            return myGroupInfoProvider;
        }
        myGroupInfoProvider = new MyGroupInfoProvider(context);
        return myGroupInfoProvider;
    }
}
