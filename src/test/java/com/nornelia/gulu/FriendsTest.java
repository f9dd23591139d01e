/*
 * Robolectric tests of the friend and group screens, plus the helpers FriendsRulesTest imports.
 * Users are made with fresh() against GuluServer, and relations are set up by calling the server
 * as a user through as(), which adds that user's UserId and Token headers. A test stores one user
 * with SharedPreferencesUtils, opens a screen directly or through messagesTab(), acts on list rows
 * found by row(), then checks the chat Intent with assertChat(), toasts with waitToast() and the
 * server's lists through as(). Screens load over the network, so every lookup waits with waitFor()
 * instead of reading views at once.
 */
package com.nornelia.gulu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.GlGroup;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.UI.Chat.CreateGroupActivity;
import com.nornelia.gulu.UI.Chat.FriendListActivity;
import com.nornelia.gulu.UI.Chat.GroupListActivity;
import com.nornelia.gulu.UI.Chat.NewFriendActivity;
import com.nornelia.gulu.UI.Chat.SearchFriendActivity;
import com.nornelia.gulu.UI.Home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import gulu.server.GuluServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest {
    /**
     * Path prefixes of the user, friend-relation and group routes. PW closes the phone string of a
     * register or login body and adds the password field, so a body is the opening
     * "{\"phoneNumber\":\"" plus the phone plus PW.
     */
    static final String U = "entities.gluser/", FR = "entities.glfriendrelation/", G = "entities.glgrouprelation/",
            PW = "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}";
    /**
     * Static, so numbers keep rising across tests in the same run and each fresh() starts from an
     * untried phone.
     */
    static int seq;

    /** Each test has a new Application: drop the app's process-wide IM providers and database. */
    static WsResponse fresh() {
        // Tries phones from 13900001000 on (seq 0 gives "1390000" + 1000) until getRegisteSMSCheck
        // answers 200, registers that one with the SMS code GuluServer recorded for it, then logs
        // in and returns the login reply with user id, token and phone.
        String ph;
        do ph = "1390000" + (1000 + seq++);
        while (call("GET", U + "getRegisteSMSCheck", null, WsResponse.class, "PhoneNumber", ph).getResultcode() != 200);
        call("POST", U + "registe", "{\"phoneNumber\":\"" + ph + PW, WsResponse.class, "SmsCheck", GuluServer.lastSmsCode(ph));
        return post(U + "login", "{\"phoneNumber\":\"" + ph + PW, WsResponse.class);
    }

    static <T> T as(WsResponse u, String method, String path, String body, Class<T> type, String... h) {
        // Headers go as name, value pairs: copyOf makes room after UserId and Token and arraycopy
        // appends h, so h = {"FriendId","7"} for user 12 gives
        // {"UserId","12","Token",token,"FriendId","7"}.
        String[] all = Arrays.copyOf(new String[]{"UserId", "" + u.getUserId(), "Token", u.getToken()}, 4 + h.length);
        System.arraycopy(h, 0, all, 4, h.length);
        return call(method, path, body, type, all);
    }

    /**
     * Sends a friend-relation PUT such as addFriend, acceptFriend or deleteFriend as u, with the
     * other user's id as FriendId.
     */
    static WsResponse ask(WsResponse u, String what, WsResponse friend) {
        return as(u, "PUT", FR + what, null, WsResponse.class, "FriendId", "" + friend.getUserId());
    }

    /**
     * Order matters: b can only accept once a's request exists.
     */
    static void befriend(WsResponse a, WsResponse b) {
        ask(a, "addFriend", b);
        ask(b, "acceptFriend", a);
    }

    /**
     * Creates a group owned by u with one member; name goes into the JSON unescaped, so it must
     * contain no quotes or backslashes.
     */
    static GlGroup group(WsResponse u, String name, WsResponse member) {
        return as(u, "POST", G + "createGroup", "{\"groupName\":\"" + name + "\",\"memberIds\":[" + member.getUserId() + "]}", GlGroup.class);
    }

    /**
     * A non-null u is stored as logged in, while null keeps what is stored; then it opens tab 2,
     * idles so its fragment shows, clicks rl_friend_list and returns the Intent that click
     * started, the login screen when no one is logged in.
     */
    static Intent messagesTab(WsResponse u) {
        if (u != null) SharedPreferencesUtils.setUserToShared(app(), u);
        MainActivity m = start(MainActivity.class);
        ((GridView) m.findViewById(R.id.GV_tab)).getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        m.findViewById(R.id.rl_friend_list).performClick();
        return nextStarted();
    }

    static FriendListActivity friendList(WsResponse u) {
        // Starts the friend list from messagesTab()'s Intent, so u must not be null.
        return start(FriendListActivity.class, messagesTab(u));
    }

    /**
     * Polls until a child of lv contains text and returns it; populateItems() lays out the
     * adapter's rows under Robolectric, so rows loaded after the first layout become children, and
     * r carries the match out of the lambda.
     */
    static View row(final ListView lv, final String text) {
        final View[] r = new View[1];
        waitFor(() -> {
            shadowOf(lv).populateItems();
            for (int i = 0; i < lv.getChildCount(); i++) if (texts(r[0] = lv.getChildAt(i)).contains(text)) return true;
            return false;
        });
        return r[0];
    }

    /**
     * Waits for the next started Intent instead of reading nextStarted() once, since chats start
     * only after a server reply.
     */
    static Intent started() {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextStarted()) != null);
        return i[0];
    }

    /**
     * A chat Intent's path is /conversation/ plus private or group, with the target id and title
     * as query parameters.
     */
    static void assertChat(String kind, String target, String title) {
        Uri d = started().getData();
        assertEquals("/conversation/" + kind, d.getPath());
        assertEquals(target, d.getQueryParameter("targetId"));
        assertEquals(title, d.getQueryParameter("title"));
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * dialog_negative carries out the delete or quit in these dialogs; dialog_positive cancels.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
    }

    /**
     * Runs a phone search and returns the action button, whose text gives the relation: 添加, 待验证,
     * 接受 or 聊天. Toasts are reset first so an old one can't end the wait, which ends on a toast
     * such as 未搜索到 or when the user panel shows the phone.
     */
    static Button search(SearchFriendActivity s, String phone) {
        EditText et = s.findViewById(R.id.et_search);
        et.setText(phone);
        ShadowToast.reset();
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || texts(s.findViewById(R.id.ll_user_info)).contains(phone));
        return s.findViewById(R.id.bt_action);
    }

    // The friend list opens a private chat; a long press and 确认 deletes the friend
    @Test
    public void friendsChatAndDelete() {
        WsResponse a = fresh(), b = fresh();
        befriend(a, b);
        ListView lv = friendList(a).findViewById(R.id.lv_friend);
        View r = row(lv, b.getPhoneNumber());
        r.performClick();
        assertChat("private", "u" + b.getUserId(), b.getPhoneNumber());
        r.performLongClick();
        confirm();
        waitToast("删除成功");
        // Lays the list out again so the deleted row is gone from its children.
        shadowOf(lv).populateItems();
        assertFalse(texts(lv).contains(b.getPhoneNumber()));
        // The server must have dropped the relation on b's side as well.
        assertEquals(0, as(b, "GET", FR + "getAllFriendList", null, GlFriendRelation[].class).length);
    }

    // Add by phone on the search screen, the other side accepts there and chats
    @Test
    public void addFriendByPhone() {
        WsResponse a = fresh(), b = fresh();
        // rl_right_action on the friend list starts the search screen, which is then built from
        // that Intent.
        friendList(a).findViewById(R.id.rl_right_action).performClick();
        Button bt = search(start(SearchFriendActivity.class, nextStarted()), b.getPhoneNumber());
        assertEquals("添加", bt.getText().toString());
        bt.performClick();
        waitFor(() -> bt.getText().toString().equals("待验证"));
        // Switches the stored user to b, so the next search screen sees a's request and offers 接受.
        SharedPreferencesUtils.setUserToShared(app(), b);
        SearchFriendActivity s = start(SearchFriendActivity.class);
        Button accept = search(s, a.getPhoneNumber());
        // The name line shows a's phone followed by the same phone in brackets.
        assertEquals(a.getPhoneNumber() + "(" + a.getPhoneNumber() + ")", ((TextView) s.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        waitFor(() -> accept.getText().toString().equals("聊天"));
        accept.performClick();
        assertChat("private", "u" + a.getUserId(), a.getPhoneNumber());
        // After acceptance the server reports the relation with status 0.
        assertEquals(0, as(a, "GET", FR + "getFriendList", null, GlFriendRelation[].class)[0].getRelationStatus());
    }

    // New friends lists a request; 接受 makes the friendship and opens the chat
    @Test
    public void newFriendAccept() {
        WsResponse a = fresh(), b = fresh();
        ask(a, "addFriend", b);
        friendList(b).findViewById(R.id.rl_new_friend).performClick();
        ListView lv = start(NewFriendActivity.class, nextStarted()).findViewById(R.id.lv_friend);
        Button bt = row(lv, a.getPhoneNumber()).findViewById(R.id.bt_action);
        assertEquals("接受", bt.getText().toString());
        bt.performClick();
        assertChat("private", "u" + a.getUserId(), a.getPhoneNumber());
        assertEquals("已接受", ((Button) row(lv, "已接受").findViewById(R.id.bt_action)).getText().toString());
        assertEquals(1, as(a, "GET", FR + "getFriendList", null, GlFriendRelation[].class).length);
    }

    // Create a group from a chosen friend, find it in my groups, open its chat, quit it
    @Test
    public void groupsCreateOpenQuit() {
        WsResponse a = fresh(), b = fresh();
        befriend(a, b);
        friendList(a).findViewById(R.id.rl_group).performClick();
        // Kept as an ActivityController so the group list can be paused and resumed after the
        // group is made and reload its rows.
        ActivityController<GroupListActivity> list = Robolectric.buildActivity(GroupListActivity.class, nextStarted()).setup();
        list.get().findViewById(R.id.rl_right_action).performClick();
        CreateGroupActivity c = start(CreateGroupActivity.class, nextStarted());
        row(c.findViewById(R.id.lv_friend), b.getPhoneNumber()).findViewById(R.id.cb_friend_choice).performClick();
        ((EditText) c.findViewById(R.id.et_group_name)).setText("周五球局" + a.getUserId());
        c.findViewById(R.id.rl_right_action).performClick();
        // Creating the group opens its chat, and the targetId of that Intent is the group id
        // checked later.
        Intent chat = started();
        String id = chat.getData().getQueryParameter("targetId");
        assertEquals("周五球局" + a.getUserId(), chat.getData().getQueryParameter("title"));
        assertEquals(1, as(b, "GET", G + "getGroupList", null, Object[].class).length);
        // Pause and resume make the list reload, so the new group appears in it.
        list.pause().resume();
        View r = row(list.get().findViewById(R.id.lv_group), "周五球局" + a.getUserId());
        r.performClick();
        assertChat("group", id, "周五球局" + a.getUserId());
        r.performLongClick();
        confirm();
        waitToast("已退出群组");
        assertEquals(0, as(a, "GET", G + "getGroupList", null, Object[].class).length);
    }

    // The IM asks the providers; names come from the local database filled by the app's calls
    @Test
    public void namesForChat() {
        WsResponse a = fresh(), b = fresh(), stranger = fresh();
        // Uploads b's head image from the inline base64 body; the returned name, joined to
        // UrlStore.PIC_URL, must be b's portrait URI.
        String head = as(b, "POST", U + "upLoadUserHeadImage", "{\"image_content\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"}", WsResponse.class).getHeadImage();
        befriend(a, b);
        GlGroup g = group(a, "夜跑" + a.getUserId(), b);
        SharedPreferencesUtils.setUserToShared(app(), a);
        // Storing a as logged in lets the app fill RongIM's user and group caches from its calls;
        // this waits for both b and the group before reading the providers.
        waitFor(() -> RongIM.getUserInfoCache().containsKey("u" + b.getUserId()) && RongIM.getGroupInfoCache().containsKey(g.getGroupId()));
        UserInfo u = RongIM.getUserInfoProvider().getUserInfo("u" + b.getUserId());
        assertEquals(b.getPhoneNumber(), u.getName());
        assertEquals(UrlStore.PIC_URL + head, u.getPortraitUri().toString());
        assertEquals("夜跑" + a.getUserId(), RongIM.getGroupInfoProvider().getGroupInfo(g.getGroupId()).getName());
        // A registered stranger plus three ids, suffixed with seq, that no call has filled; each
        // must give null at first.
        String[] unknown = {"u" + stranger.getUserId(), "x1" + seq, "x2" + seq, "x3" + seq};
        for (String id : unknown) assertNull(RongIM.getUserInfoProvider().getUserInfo(id));
        // The stranger's lookup, started by the null answer above, fills the cache with its phone
        // as the name.
        waitFor(() -> RongIM.getUserInfoCache().containsKey(unknown[0]));
        assertEquals(stranger.getPhoneNumber(), RongIM.getUserInfoProvider().getUserInfo(unknown[0]).getName());
    }
}
