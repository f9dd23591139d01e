/*
 * Sets up process-wide services when the application starts: the image loader, the RongIM client
 * and the location service. When a user was saved earlier, it also connects RongIM with that
 * user's token and registers the user and group info providers.
 */
package com.nornelia.gulu.MyTools.UIL;

import android.app.Application;
import android.content.Context;

import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.Rongyun.utils.RYConnect;
import com.nornelia.gulu.Rongyun.utils.UserInfoInstance;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

public class UILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(this);
        RongIM.init(this);
        BDLocationService.start(this);
        // A user saved by an earlier login is connected again as setUserToShared does after a login.
        if (SharedPreferencesUtils.isUserSaved(this)) {
            RYConnect.connect(this, SharedPreferencesUtils.getUserFromShared(this).getRyToken());
            // The second argument true asks RongIM to cache the info these providers return.
            RongIM.setUserInfoProvider(UserInfoInstance.getInstance(this), true);
            RongIM.setGroupInfoProvider(GroupInfoInstance.getInstance(this), true);
        }
    }

    /** Initialises the image loader once; later calls do nothing. */
    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Builds the configuration with default settings and the application context.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        }
    }
}
