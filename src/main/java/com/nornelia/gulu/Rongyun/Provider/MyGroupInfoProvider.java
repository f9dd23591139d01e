/*
 * Gives RongIM group names by looking groups up in the local LiteOrm store, and fills that store
 * from the server's group relation list and from shops and activities that have a group id. Each
 * add path saves the group locally and pushes it into RongIM's group cache, so later lookups hit.
 * A lookup miss returns null and starts a fetch of the whole group list, whose success callback
 * feeds appendByRelation. The constructor calls refresh, which fetches only when a user is saved
 * in shared preferences.
 */
package com.nornelia.gulu.Rongyun.Provider;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlActivity;
import com.nornelia.gulu.DataHandle.Entities.GlGroup;
import com.nornelia.gulu.DataHandle.Entities.GlGroupRelation;
import com.nornelia.gulu.DataHandle.Entities.GlShop;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.Database.LiteOrmInstance;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.litesuits.orm.db.assit.QueryBuilder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyGroupInfoProvider implements RongIM.GroupInfoProvider {
    private Context context;

    public MyGroupInfoProvider(Context context) {
        this.context = context;
        refresh();
    }

    @Override
    public Group getGroupInfo(String groupId) {
        // Looks up by groupId; if several rows match, the first one is used.
        List<GlGroup> groupList = LiteOrmInstance.getInstance(context).query(new QueryBuilder<>(GlGroup.class).where("groupId = ?", new String[]{groupId}));
        if (groupList != null && groupList.size() != 0) {
            // Groups are built with a null portrait URI, here and in every add path below.
            return new Group(groupList.get(0).getGroupId(), groupList.get(0).getGroupName(), null);
        } else {
            // The fetch runs in the background and reloads the whole list, not just this id, so
            // the caller gets null now and the name reaches RongIM later through
            // refreshGroupInfoCache; each miss sends its own request.
            CallLiteHttpGetGroupList();
            return null;
        }
    }

    //刷新
    public void refresh() {
        // With no saved user there is nothing to fetch, so no request is made.
        if (SharedPreferencesUtils.isUserSaved(context)) {
            CallLiteHttpGetGroupList();
        }

    }

    public void appendByGroup(GlGroup glGroup) {
        // Saving first means a later getGroupInfo for this id is answered from the store instead
        // of the server.
        LiteOrmInstance.getInstance(context).save(glGroup);
        RongIM.getInstance().refreshGroupInfoCache(new Group(glGroup.getGroupId(), glGroup.getGroupName(), null));
    }

    public void appendByShopInstance(GlShop glShop){
        // Wraps the single shop so it goes through the same group-id check as a list.
        appendByShop(Collections.singletonList(glShop));
    }

    public void appendByActivityInstance(GlActivity glActivity){
        appendByActivity(Collections.singletonList(glActivity));
    }

    public void appendByActivity(List<GlActivity> activityList) {
        for (GlActivity temp : activityList) {
            appendGroup(temp.getActivityGroupId(), temp.getActivityGroupName());
        }
    }

    // A shop's group is named after the shop
    public void appendByShop(List<GlShop> shopList) {
        for (GlShop temp : shopList) {
            appendGroup(temp.getShopGroupId(), temp.getShopName());
        }
    }

    // Shops and activities without a group are skipped
    private void appendGroup(String groupId, String groupName) {
        if (!TextUtils.isEmpty(groupId)) {
            GlGroup glGroup = new GlGroup();
            glGroup.setGroupId(groupId);
            glGroup.setGroupName(groupName);
            appendByGroup(glGroup);
        }
    }

    public void appendByRelation(List<GlGroupRelation> relationList) {
        for (GlGroupRelation temp : relationList) {
            // Relations without a group are skipped; the rest are cached in RongIM and saved
            // locally.
            if (temp.getGlGroup() != null) {
                Group group = new Group(
                        temp.getGlGroup().getGroupId(),
                        temp.getGlGroup().getGroupName(),
                        null);
                LiteOrmInstance.getInstance(context).save(temp.getGlGroup());
                RongIM.getInstance().refreshGroupInfoCache(group);
            }
        }
    }

    public void CallLiteHttpGetGroupList() {
        ArrayList<String> path = new ArrayList<>();
        // These segments are joined onto BASE_URL by CombineURL to form the request URL.
        path.add("entities.glgrouprelation");
        path.add("getGroupList");

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response res) {
                super.onSuccess(o, res);
                // The cast holds because the TypeToken passed below tells the service to parse a
                // list of GlGroupRelation.
                List<GlGroupRelation> t = (List<GlGroupRelation>) o;
                if (t != null) {
                    appendByRelation(t);
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
            }
        };

        LiteHttpRestfulWebService.CallWebService(
                context,
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                null,
                null,
                new TypeToken<List<GlGroupRelation>>() {
                }.getType(),
                listener);
    }
}
