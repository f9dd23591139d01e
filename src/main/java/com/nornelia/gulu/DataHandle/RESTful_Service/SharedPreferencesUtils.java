/*
 * Stores the logged-in session in the private preferences file "UserIDCheck" and reads it back.
 * setUserToShared saves a login response and then connects to RongIM, while clearUserInfo wipes
 * the file and logs out of RongIM. When nothing is stored, the getters return defaults: empty
 * strings, UserId -1 and Relogin false. Each write uses commit, so the values are on disk when the
 * method returns; LiteHttpRestfulWebService reads the user id and token from here for its request
 * headers.
 */
package com.nornelia.gulu.DataHandle.RESTful_Service;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.Rongyun.utils.RYConnect;
import com.nornelia.gulu.Rongyun.utils.UserInfoInstance;

import io.rong.imkit.RongIM;

public class SharedPreferencesUtils {
    public static void setReLogin(Context context,boolean login){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("Relogin",login);
        edit.commit();
    }
    public static boolean isReLogin(Context context){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck",Context.MODE_PRIVATE);
        // False when the key is absent, as before the first login or after clearUserInfo.
        return share.getBoolean("Relogin",false);
    }
    public static void clearUserInfo(Context context){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Removes every key, Relogin and Token included, so isReLogin and isUserSaved both return
        // false afterwards.
        edit.clear().commit();
        RongIM.getInstance().logout();
    }
    public static String getToken(Context context){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck",Context.MODE_PRIVATE);
        return share.getString("Token","");
    }

    public static void setUserToShared(Context context,WsResponse wsResponse){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Wipes all keys from any earlier session first, so values stored for a previous user do
        // not survive; the same editor then collects the new values.
        edit.clear().commit();
        edit.putInt("UserId", wsResponse.getUserId());
        edit.putString("Token", wsResponse.getToken());
        edit.putString("RyToken", wsResponse.getRyToken());
        edit.putString("HeadImage",wsResponse.getHeadImage());
        // Every saved login sets Relogin to true.
        edit.putBoolean("Relogin",true);
        edit.putString("PhoneNumber",wsResponse.getPhoneNumber());

        // Must commit before connecting, because the RongCloud token is read back from the file
        // through getUserFromShared, not taken from wsResponse.
        edit.commit();
        // 连接融云服务器
        RYConnect.connect(context, SharedPreferencesUtils.getUserFromShared(context).getRyToken());
        RongIM.setUserInfoProvider(UserInfoInstance.getInstance(context),true);
        RongIM.setGroupInfoProvider(GroupInfoInstance.getInstance(context),true);
    }

    public static void setUserImageToShared(Context context,String HeadImage){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("HeadImage",HeadImage);
        edit.commit();
    }

    /**
     * Builds a GlUser from the stored keys, with "" and UserId -1 as defaults; the Token is not
     * copied onto it, and getToken returns it instead.
     */
    public static GlUser getUserFromShared(Context context){
        GlUser glUser = new GlUser();
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);
        glUser.setPhoneNumber(share.getString("PhoneNumber",""));
        glUser.setPassword(share.getString("PassWord",""));
        glUser.setUserId(share.getInt("UserId",-1));
        glUser.setRyToken(share.getString("RyToken",""));
        glUser.setHeadImage(share.getString("HeadImage",""));
        return glUser;
    }

    public static boolean isUserSaved(Context context){
        SharedPreferences share = context.getSharedPreferences("UserIDCheck", Context.MODE_PRIVATE);


        // A session counts as saved only when a non-empty Token is stored; a stored UserId alone
        // does not count.
        return !share.getString("Token","").isEmpty();
    }
}
