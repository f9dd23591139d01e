// Stand-in for the RongCloud IM SDK (not served by any registry): no IM server and no chat screens.
// connect() succeeds at once for a non-empty token (that token is taken as the user id) and calls
// onTokenIncorrect for an empty one; logout() has no connection to drop. The name providers and the
// refreshed user/group caches are kept and can be read back (static getters). Opening a chat asks
// the provider (then the cache, if the provider has none) for the target's name, used when the
// title is empty, and starts an ACTION_VIEW Intent
// rong://<package>/conversation/<private|group>?targetId=..&title=..; as no activity handles it,
// ActivityNotFoundException is swallowed.
package io.rong.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheUserInfo;
    private static boolean cacheGroupInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private static final Map<String, Group> groupInfoCache = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess(token);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static GroupInfoProvider getGroupInfoProvider() {
        return groupInfoProvider;
    }

    /** The user cache, by user id. */
    public static Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }

    /** The group cache, by group id. */
    public static Map<String, Group> getGroupInfoCache() {
        return groupInfoCache;
    }

    public void logout() {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        groupInfoCache.put(group.getId(), group);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        String name = type == Conversation.ConversationType.GROUP ? groupName(targetId) : userName(targetId);
        if (title == null || title.isEmpty()) {
            title = name == null ? "" : name;
        }
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.ROOT))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No conversation screen exists in this build.
        }
    }

    private static String userName(String userId) {
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (info == null) {
            info = userInfoCache.get(userId);
        } else if (cacheUserInfo) {
            userInfoCache.put(userId, info);
        }
        return info == null ? null : info.getName();
    }

    private static String groupName(String groupId) {
        Group group = groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId);
        if (group == null) {
            group = groupInfoCache.get(groupId);
        } else if (cacheGroupInfo) {
            groupInfoCache.put(groupId, group);
        }
        return group == null ? null : group.getName();
    }
}
