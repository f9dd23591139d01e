/*
 * Gives RongIM user names and avatars from the local store, batching lookups of unknown ids into
 * one server request. getUserInfo returns null on a miss and queues the id; the queue is sent once
 * it holds four ids, or by a timer run five seconds after a miss. Server results, friend relations
 * at startup and user lists for queued ids, are saved locally and pushed into RongIM's user cache,
 * so later lookups hit. The queue is shared by getUserInfo and the timer thread, and both hold the
 * provider's lock while using it.
 */
package com.nornelia.gulu.Rongyun.Provider;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.GlUserBasic;
import com.nornelia.gulu.DataHandle.Entities.UserInfosRequest;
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
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyUserInfoProvider implements RongIM.UserInfoProvider {

    private Context context;

    /**
     * 最短请求间隔（毫秒）
     */
    private final long shortestRequestTime=1000*5;

    /**
     * 最短请求字串长度
     */
    private final int shortestRequestLength=4;

    /**
     * 进行最短时间请求的缓存列表
     */
    private List<String> noRecordsList=new ArrayList<>();

    /**
     * A daemon timer, so it does not keep the process alive; its single thread runs every
     * scheduled flush.
     */
    Timer delay = new Timer(true);

    /**
     * Shared flush body; it locks the provider, the same lock held by the synchronized
     * getUserInfo, so the queue is not changed while it is sent and cleared.
     */
    TimerTask task = new TimerTask() {

        public void run() {
            synchronized (MyUserInfoProvider.this) {
                // A run that fires after a size-triggered send finds the queue empty and sends
                // nothing.
                if(noRecordsList.size()!=0)
                {
                    CallLiteHttpGetNewUserInfos(new UserInfosRequest(noRecordsList));
                    noRecordsList.clear();
                }
            }
        }

    };


    public MyUserInfoProvider(Context context) {
        this.context = context;
        refresh();
    }

    //刷新
    public void refresh() {
        if (SharedPreferencesUtils.isUserSaved(context)) {
            CallLiteHttpGetAllFriendList();
        }
    }

    /**
     * Each relation holds two users. Both are pushed into RongIM's cache and saved locally. Avatar
     * paths are joined to the image host; a null or empty path gives no avatar. A relation missing
     * either user is skipped.
     */
    public void appendByRelation(List<GlFriendRelation> fList) {
        for (GlFriendRelation temp : fList) {
            if (temp.getLeft_User() == null || temp.getRight_User() == null) continue;
            //左用户
            UserInfo left;
            // The avatar URI is PIC_URL followed by the stored path; a null or empty path gives a
            // null URI.
            if (temp.getLeft_User() != null &&
                    temp.getLeft_User().getHeadImage() != null &&
                    !temp.getLeft_User().getHeadImage().equals("")) {
                left = new UserInfo(
                        temp.getLeft_User().getRyId(),
                        temp.getLeft_User().getNickName(),
                        Uri.parse(UrlStore.PIC_URL + temp.getLeft_User().getHeadImage()));
            } else {
                left = new UserInfo(
                        temp.getLeft_User().getRyId(),
                        temp.getLeft_User().getNickName(),
                        null);
            }
            RongIM.getInstance().refreshUserInfoCache(left);
            // Saving the user entity lets later getUserInfo calls for this ryId be answered
            // locally.
            LiteOrmInstance.getInstance(context).save(temp.getLeft_User());

            //右用户
            UserInfo right;
            if (temp.getRight_User() != null &&
                    temp.getRight_User().getHeadImage() != null &&
                    !temp.getRight_User().getHeadImage().equals("")) {
                right = new UserInfo(
                        temp.getRight_User().getRyId(),
                        temp.getRight_User().getNickName(),
                        Uri.parse(UrlStore.PIC_URL + temp.getRight_User().getHeadImage()));
            } else {
                right = new UserInfo(
                        temp.getRight_User().getRyId(),
                        temp.getRight_User().getNickName(),
                        null);
            }
            RongIM.getInstance().refreshUserInfoCache(right);
            LiteOrmInstance.getInstance(context).save(temp.getRight_User());
        }
    }

    public void appendByUserList(List<GlUserBasic> glUserBasicList) {
        for (GlUserBasic temp : glUserBasicList) {
            UserInfo user;
            // Same avatar rule as for relations: PIC_URL plus the path, or null when the path is
            // null or empty.
            if (temp.getHeadImage() != null && !temp.getHeadImage().equals("")) {
                user = new UserInfo(
                        temp.getRyId(),
                        temp.getNickName(),
                        Uri.parse(UrlStore.PIC_URL + temp.getHeadImage()));
            } else {
                user = new UserInfo(
                        temp.getRyId(),
                        temp.getNickName(),
                        null);
            }
            RongIM.getInstance().refreshUserInfoCache(user);
            LiteOrmInstance.getInstance(context).save(temp);
        }
    }

    @Override
    public synchronized UserInfo getUserInfo(String userId) {
        // Looks up by ryId, the id RongIM passes in; the first match is used.
        List<GlUserBasic> userList = LiteOrmInstance.getInstance(context).query(new QueryBuilder<>(GlUserBasic.class).where("ryId = ?", new String[]{userId}));
        if (userList != null && userList.size() != 0) {
            GlUserBasic glUserBasic = userList.get(0);
            // Here the avatar URI is always PIC_URL joined with the stored headImage.
            return new UserInfo(glUserBasic.getRyId(), glUserBasic.getNickName(), Uri.parse(UrlStore.PIC_URL + glUserBasic.getHeadImage()));
        } else {
            // An id already waiting is not queued twice, so repeated misses for one user still
            // send it once.
            if(!noRecordsList.contains(userId))
                noRecordsList.add(userId);
            // With three ids queued, a fourth distinct miss brings the size to 4, which reaches
            // shortestRequestLength, so all four go out in one request and the queue is emptied.
            if(noRecordsList.size()>=shortestRequestLength)
            {
                if(noRecordsList.size()!=0)
                {
                    CallLiteHttpGetNewUserInfos(new UserInfosRequest(noRecordsList));
                    noRecordsList.clear();
                }
            }
            else {
                // Below four ids, each miss schedules its own run five seconds later; three misses
                // schedule three runs, the first sends all three ids and the rest find the queue
                // empty.
                try {
                    // A TimerTask can be scheduled only once, so each wait gets a new one that runs task.
                    delay.schedule(new TimerTask() {
                        public void run() {
                            task.run();
                        }
                    }, shortestRequestTime);
                }
                catch (Exception e){

                }
            }

            // The caller gets null now; the user reaches RongIM later through refreshUserInfoCache
            // when the response is handled.
            return null;
        }
    }

    public void CallLiteHttpGetAllFriendList() {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glfriendrelation");
        path.add("getAllFriendList");

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response res) {
                super.onSuccess(o, res);
                List<GlFriendRelation> t = (List<GlFriendRelation>) o;
                if (t != null) {
                    appendByRelation(t);
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
            }
        };

        // GET with no body; the TypeToken makes the listener receive a list of GlFriendRelation.
        LiteHttpRestfulWebService.CallWebService(
                context,
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                null,
                null,
                new TypeToken<List<GlFriendRelation>>() {
                }.getType(),
                listener);
    }


    /**
     * Sends the queued ids as a POST body and, on success, stores and caches the users returned,
     * so pending lookups hit next time.
     */
    public void CallLiteHttpGetNewUserInfos(UserInfosRequest request){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("getFriendsData");

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response res) {
                super.onSuccess(o, res);
                List<GlUserBasic> t = (List<GlUserBasic>) o;
                if (t != null) {
                    // Each returned user is cached in RongIM and saved locally.
                    appendByUserList(t);
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);

            }
        };

        LiteHttpRestfulWebService.CallWebService(
                context,
                HttpMethods.Post,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                null,
                request,
                new TypeToken<List<GlUserBasic>>() {
                }.getType(),
                listener);

    }
}
