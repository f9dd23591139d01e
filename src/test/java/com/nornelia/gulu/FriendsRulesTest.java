/*
 * Robolectric tests of the edge rules of the friend, request and group screens, built on
 * FriendsTest's helpers. Each test registers new users with fresh(), sets up their relations
 * straight on the server with ask(), befriend() and group(), then stores one user as logged in and
 * starts a screen, so the screen loads what the server holds. Several tests change the server
 * after a screen has loaded, to check that a stale button gets the server's refusal. answer()
 * replaces a route's reply so the screens meet a "null" body.
 */
package com.nornelia.gulu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.UI.Chat.CreateGroupActivity;
import com.nornelia.gulu.UI.Chat.FriendListActivity;
import com.nornelia.gulu.UI.Chat.GroupListActivity;
import com.nornelia.gulu.UI.Chat.NewFriendActivity;
import com.nornelia.gulu.UI.Chat.SearchFriendActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import static com.nornelia.gulu.FriendsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FriendsRulesTest extends AppTest {
    /**
     * Toast that both the new-friend list and the search screen must show when the request they
     * accept no longer exists.
     */
    private static final String NO_REQUEST = "没有待处理的好友请求";

    /**
     * Stores u as the logged-in user before starting, so the screen reads u when it is created.
     */
    private static <T extends android.app.Activity> T open(WsResponse u, Class<T> screen) {
        SharedPreferencesUtils.setUserToShared(app(), u);
        return start(screen);
    }

    /**
     * Counts u's friends as the server reports them, apart from anything a screen shows.
     */
    private static int friends(WsResponse u) {
        return as(u, "GET", FR + "getFriendList", null, GlFriendRelation[].class).length;
    }

    /**
     * Text of the action button in the row containing text; row() waits until such a row exists.
     */
    private static String label(ListView lv, String text) {
        return ((Button) row(lv, text).findViewById(R.id.bt_action)).getText().toString();
    }

    // Messages tab → 通讯录 without a login opens the login screen
    @Test
    public void messagesTabNeedsLogin() {
        // With null, messagesTab() stores no user, so clicking 通讯录 must start the login screen.
        assertEquals(LoginRegisterActivity.class.getName(), messagesTab(null).getComponent().getClassName());
    }

    // Search: a phone that is no user, a friend (chat, no request), my own pending request
    @Test
    public void searchStates() {
        // a and b are friends and a has asked c, so one search screen meets all three states.
        WsResponse a = fresh(), b = fresh(), c = fresh();
        befriend(a, b);
        ask(a, "addFriend", c);
        SearchFriendActivity s = open(a, SearchFriendActivity.class);
        // This number has no account in this run, so the search ends on the 未搜索到 toast and the
        // user panel stays hidden.
        search(s, "13900009999");
        assertEquals("未搜索到", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.ll_user_info).getVisibility());
        Button bt = search(s, b.getPhoneNumber());
        assertEquals("聊天", bt.getText().toString());
        bt.performClick();
        // A friend's chat targets "u" plus the user id and is titled with the phone number.
        assertChat("private", "u" + b.getUserId(), b.getPhoneNumber());
        assertEquals("待验证", search(s, c.getPhoneNumber()).getText().toString());
    }

    // Accepting a request the sender has withdrawn shows the server's message, on both screens
    @Test
    public void acceptWithdrawnRequest() {
        WsResponse a = fresh(), b = fresh();
        ask(b, "addFriend", a);
        ListView lv = open(a, NewFriendActivity.class).findViewById(R.id.lv_friend);
        // Both a's new-friend list and a search screen for b are loaded while the request exists,
        // so both read 接受.
        Button bt = search(start(SearchFriendActivity.class), b.getPhoneNumber());
        assertEquals("接受", bt.getText().toString());
        // b withdraws after both screens loaded, so their buttons are now stale.
        ask(b, "deleteFriend", a);
        row(lv, b.getPhoneNumber()).findViewById(R.id.bt_action).performClick();
        waitToast(NO_REQUEST);
        // Cleared so the next wait can only pass on a toast from the second click.
        ShadowToast.reset();
        bt.performClick();
        waitToast(NO_REQUEST);
        // The refused accept leaves the button as it was, starts no chat and makes no friendship.
        assertEquals("接受", bt.getText().toString());
        assertNull(nextStarted());
        assertEquals(0, friends(a));
    }

    // My own request waits: 待验证, no chat on tap, no delete on long press
    @Test
    public void pendingRequestIsNoFriend() {
        WsResponse a = fresh(), b = fresh();
        ask(a, "addFriend", b);
        ListView lv = open(a, NewFriendActivity.class).findViewById(R.id.lv_friend);
        assertEquals("待验证", label(lv, b.getPhoneNumber()));
        // Neither a tap nor a long press may start a chat or open the delete dialog.
        row(lv, b.getPhoneNumber()).performClick();
        row(lv, b.getPhoneNumber()).performLongClick();
        assertNull(nextStarted());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Delete: 取消 keeps the friend; a friend already gone gives 删除失败
    @Test
    public void deleteCancelledOrGone() {
        WsResponse a = fresh(), b = fresh();
        befriend(a, b);
        ListView lv = open(a, FriendListActivity.class).findViewById(R.id.lv_friend);
        row(lv, b.getPhoneNumber()).performLongClick();
        // In this dialog dialog_positive cancels and dialog_negative, used by confirm(), deletes;
        // after cancelling the server still holds the friendship.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(1, friends(b));
        // b removes a behind the open list, so the row is still shown and deleting it again fails
        // on the server.
        ask(b, "deleteFriend", a);
        row(lv, b.getPhoneNumber()).performLongClick();
        confirm();
        waitToast("删除失败");
        // Fails unless the row is still listed after the failed delete.
        row(lv, b.getPhoneNumber());
    }

    // Create group: a name and at least one chosen friend are needed
    @Test
    public void createGroupChecks() {
        WsResponse a = fresh(), b = fresh();
        befriend(a, b);
        CreateGroupActivity c = open(a, CreateGroupActivity.class);
        // Waits for b's row, so both checks run against a friend list that has loaded.
        row(c.findViewById(R.id.lv_friend), b.getPhoneNumber());
        c.findViewById(R.id.rl_right_action).performClick();
        assertEquals("请输入群聊名称", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.et_group_name)).setText("空群");
        c.findViewById(R.id.rl_right_action).performClick();
        assertEquals("请勾选群成员", ShadowToast.getTextOfLatestToast());
        // Neither refused click may have created a group on the server.
        assertEquals(0, as(a, "GET", G + "getGroupList", null, Object[].class).length);
    }

    // Quit group: 取消 stays in; quitting a group already left shows the server's message
    @Test
    public void quitCancelledOrAlreadyLeft() {
        WsResponse a = fresh(), b = fresh();
        befriend(a, b);
        // The user id in the name keeps it unique among tests that share the server.
        String id = group(a, "晨跑" + a.getUserId(), b).getGroupId();
        ListView lv = open(a, GroupListActivity.class).findViewById(R.id.lv_group);
        row(lv, "晨跑" + a.getUserId()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(1, as(a, "GET", G + "getGroupList", null, Object[].class).length);
        // a leaves on the server while the list still shows the group, so the confirmed quit gets
        // 您不在该群中.
        as(a, "PUT", G + "quitGroup", null, WsResponse.class, "GroupId", id);
        row(lv, "晨跑" + a.getUserId()).performLongClick();
        confirm();
        waitToast("您不在该群中");
    }

    // Chat names: an unknown user asked for after the first fetch has run is fetched too
    @Test
    public void laterUnknownUserFetched() {
        WsResponse a = fresh(), s1 = fresh(), s2 = fresh();
        SharedPreferencesUtils.setUserToShared(app(), a);
        // Each stranger gives null at first, and the cache must gain the user afterwards; the
        // second pass checks that a lookup asked for after the first one finished still starts a
        // fetch.
        for (WsResponse s : new WsResponse[]{s1, s2}) {
            assertNull(RongIM.getUserInfoProvider().getUserInfo("u" + s.getUserId()));
            waitFor(() -> RongIM.getUserInfoCache().containsKey("u" + s.getUserId()));
        }
    }

    // A "null" body is an empty list: friends, new friends, the new group's friends; and it adds no chat names
    @Test
    public void nullListsAreEmpty() {
        WsResponse a = fresh();
        for (String r : new String[]{"GET " + FR + "getFriendList", "GET " + FR + "getPendingFriendList", "POST " + U + "getFriendsData"}) {
            // From here these three routes answer with a null body instead of the server's data.
            answer(r, () -> null);
        }
        ListView[] lists = {open(a, FriendListActivity.class).findViewById(R.id.lv_friend),
                open(a, NewFriendActivity.class).findViewById(R.id.lv_friend), open(a, CreateGroupActivity.class).findViewById(R.id.lv_friend)};
        // Four unknown ids asked for while the user-data route returns null; each must still give
        // null.
        for (int k = 0; k < 4; k++) {
            assertNull(RongIM.getUserInfoProvider().getUserInfo("none" + k));
        }
        // waitFor serves as a one-second pause, giving the null replies time to reach the screens
        // before the lists are checked.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        for (ListView lv : lists) {
            // Each of the three lists must end with an empty adapter.
            assertEquals(0, lv.getAdapter().getCount());
        }
    }
}
