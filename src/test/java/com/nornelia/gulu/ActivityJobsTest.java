/*
 * Robolectric tests of the sports-activity screens. They cover the recruiting list with
 * pull-to-refresh and search, an activity's detail and joining it, publishing and revising an
 * activity, and the publisher's and joiner's My activities lists. Screens are reached by clicking
 * through the MainActivity tabs and starting the next started intent. row finds list rows by their
 * text, and server state is checked directly through the glactivity and glorder endpoints. The
 * tall screen qualifier gives lists room to lay out more rows, which row can only find once they
 * exist as children.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelia.gulu.DataHandle.Entities.GlActivity;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.UI.Activity.ActDetailActivity;
import com.nornelia.gulu.UI.Activity.JoinedMemberActivity;
import com.nornelia.gulu.UI.Activity.MyActActivity;
import com.nornelia.gulu.UI.Activity.PublishNewActActivity;
import com.nornelia.gulu.UI.Activity.SetActTimeActivity;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.Map.BNPrepareActivity;
import com.nornelia.gulu.UI.Map.MapSelectLocationActivity;
import com.nornelia.gulu.UI.Order.PostActOrderActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h2400dp")
public class ActivityJobsTest extends AppTest {
    /**
     * A1 and A2 name activities the test server already holds (ids 1 and 2); PSW is sent as the
     * password field on registration.
     */
    static final String A1 = "周末羽毛球约战", A2 = "夜跑后篮球赛", PSW = "e10adc3949ba59abbe56e057f20f883e";

    static View root(Activity a) { return a.getWindow().getDecorView(); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void waitToast(final String t) { waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * The one-element array lets the lambda hand out the intent it polled.
     */
    static Intent waitStarted() {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextStarted()) != null);
        return i[0];
    }

    /** The visible list row showing the text, or null. */
    static View row(View v, String text) {
        // Invisible views and non-groups are skipped. Inside a ListView, a child whose text
        // contains the match is returned itself; otherwise the search recurses, and the first
        // match in child order wins.
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int k = 0; k < g.getChildCount(); k++) {
            View c = g.getChildAt(k), r = v instanceof ListView && texts(c).contains(text) ? c : row(c, text);
            if (r != null) return r;
        }
        return null;
    }

    static MainActivity tab(int i) {
        final MainActivity m = start(MainActivity.class);
        final ViewGroup gv = (ViewGroup) m.findViewById(R.id.GV_tab);
        // Waits for all four tab items before clicking one.
        waitFor(() -> gv.getChildCount() == 4);
        gv.getChildAt(i).findViewById(R.id.ll_tab).performClick();
        return m;
    }

    /** Activities tab → the row → the detail it opens, once its data is shown. */
    static ActDetailActivity detail(String name) {
        // Tab 1 is the activities list.
        final View r = root(tab(1));
        waitFor(() -> row(r, name) != null);
        row(r, name).performClick();
        ActDetailActivity d = start(ActDetailActivity.class, nextStarted());
        waitForText(root(d), name);
        return d;
    }

    static MyActActivity myAct() {
        // Tab 3 is Me, whose My activities entry opens MyActActivity.
        final MainActivity m = tab(3);
        waitFor(() -> m.findViewById(R.id.rl_my_act) != null);
        click(m, R.id.rl_my_act);
        return start(MyActActivity.class, nextStarted());
    }

    /**
     * Returns null when no activity in the named list has that exact name.
     */
    static GlActivity find(String list, String name) {
        for (GlActivity a : call("GET", "entities.glactivity/" + list, null, GlActivity[].class)) {
            if (a.getActivityName().equals(name)) return a;
        }
        return null;
    }

    static GlActivity get(int id) {
        return call("GET", "entities.glactivity/getActivity", null, GlActivity.class, "ActivityId", "" + id);
    }

    static WsResponse join(int id) {
        // An order of type 1 for the given activity id joins that activity.
        return post("entities.glorder/postActivityOrder", "{\"orderType\":1,\"shopOrActivityId\":" + id + "}", WsResponse.class);
    }

    /** Registers a new phone with password 123456 and logs it in. */
    static void fresh(String phone) {
        call("GET", "entities.gluser/getRegisteSMSCheck", null, WsResponse.class, "PhoneNumber", phone);
        call("POST", "entities.gluser/registe", "{\"phoneNumber\":\"" + phone + "\",\"password\":\"" + PSW + "\"}",
                WsResponse.class, "SmsCheck", gulu.server.GuluServer.lastSmsCode(phone));
        // login is inherited and signs the new phone in for later calls.
        login(phone);
    }

    // Recruiting list, pulled down it refreshes (a join made elsewhere shows), all rows shown and load more off, search by name (type 1), open a result.
    @Test
    public void activitiesTab() {
        MainActivity m = tab(1);
        View r = root(m);
        waitForText(r, A1);
        ListView lv = (ListView) m.findViewById(R.id.lv_activity);
        fresh("13900000901");
        // The joined count is read before joining, so the refreshed row must show one more.
        int n = get(1).getCurrentNum();
        assertEquals(200, join(1).getResultcode());
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A synthetic drag at x 50 from y 100 to y 500 (down, move, up) pulls the list down to
        // refresh it.
        for (int k = 0; k < 3; k++) lv.onTouchEvent(MotionEvent.obtain(0, 0, acts[k], 50, k == 0 ? 100 : 500, 0));
        waitForText(r, "已参加" + (n + 1) + "/10");
        assertEquals(call("GET", "entities.glactivity/getRecruitingList", null, GlActivity[].class).length,
                lv.getAdapter().getCount() - 2);
        assertFalse(texts(r).contains("查看更多"));
        ((View) lv.getParent()).findViewById(R.id.rl_search).performClick();
        SearchActivity s = start(SearchActivity.class, nextStarted());
        EditText et = (EditText) s.findViewById(R.id.et_search);
        et.setText("篮球");
        // The IME search action starts the search by name.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(root(s), A2);
        assertFalse(texts(root(s)).contains(A1));
        row(root(s), A2).performClick();
        Intent i = nextStarted();
        assertEquals(ActDetailActivity.class.getName(), i.getComponent().getClassName());
        // The result row must open the detail for activity id 2.
        assertEquals(2, i.getIntExtra("ActivityId", 0));
    }

    // Detail data, tips, pictures; call, navigate, share, join its group chat; join → PostActOrderActivity → order.
    @Test
    public void detailAndJoin() {
        login("13800000003");
        ActDetailActivity d = detail(A1);
        String t = texts(root(d));
        assertTrue(t.contains("自带球拍") && t.contains("穿运动鞋") && t.contains("人数上限10") && t.contains("￥30.00"));
        // The picture list shows the activity's two images.
        assertEquals(2, ((ListView) d.findViewById(R.id.lv_act_pic)).getAdapter().getCount());
        click(d, R.id.ll_shop_contact);
        assertEquals("tel:13800000001", nextStarted().getDataString());
        click(d, R.id.rl_shop_location);
        Intent i = nextStarted();
        assertEquals(BNPrepareActivity.class.getName(), i.getComponent().getClassName());
        // Navigation passes the shop's latitude in the Lat extra.
        assertEquals(31.2996, i.getDoubleExtra("Lat", 0), 1e-6);
        click(d, R.id.rl_share);
        // The first share option is chosen, and a toast ending in the share failure text is
        // expected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享失败啦"));
        click(d, R.id.rl_join_shop_group);
        waitToast("加入成功");
        // Joining the group chat opens a chat intent whose targetId query parameter names the
        // group.
        assertEquals("ga1", nextStarted().getData().getQueryParameter("targetId"));
        click(d, R.id.bt_join_act);
        PostActOrderActivity p = start(PostActOrderActivity.class, nextStarted());
        waitForText(root(p), "张伟");
        assertTrue(texts(root(p)).contains("￥30.00"));
        click(p, R.id.bt_post_order);
        waitToast("提交成功");
        // A submitted order opens MyActActivity, and the server lists A1 among joined activities.
        assertEquals(MyActActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(find("getJoinedList", A1));
    }

    /**
     * Picks a date and then a time in the dialogs of SetActTimeActivity, then hands that
     * activity's result to the publishing screen as if it had returned. Month index 4 counts from
     * zero, so it means May; the minute is always 30.
     */
    private static void time(Activity p, int id, int day, int hour) {
        click(p, id);
        Intent i = nextStarted();
        SetActTimeActivity s = start(SetActTimeActivity.class, i);
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dd.updateDate(2030, 4, day);
        dd.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(hour, 30);
        td.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(p).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static void fill(Activity p, int id, String text) { ((TextView) p.findViewById(id)).setText(text); }

    // Publish (times, POI address confirmed on the map, camera picture, tips; incomplete forms and a lone "." price refused), then revise it.
    @Test
    public void publishAndRevise() {
        login("13800000001");
        MyActActivity m = myAct();
        click(m, R.id.rl_publish);
        PublishNewActActivity p = start(PublishNewActActivity.class, nextStarted());
        // An empty form is refused before any other check.
        click(p, R.id.bt_confirm);
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.et_activity_name, R.id.et_price, R.id.et_phoneNum, R.id.et_people_limit, R.id.et_group_name,
                R.id.et_act_content, R.id.et_tip1, R.id.et_location};
        String[] vs = {"新发布的网球课", "15", "13800000001", "8", "网球群", "初学者网球课", "带球拍", "体育中心"};
        for (int k = 0; k < ids.length; k++) fill(p, ids[k], vs[k]);
        time(p, R.id.rl_act_start_time, 10, 9);
        time(p, R.id.rl_act_end_time, 10, 11);
        // The chosen start time is shown formatted with 09:30.
        assertTrue(texts(root(p)).contains("2030-05-10 09:30"));
        click(p, R.id.bt_confirm);
        // A typed address is refused until it has been confirmed on the map.
        assertEquals("请点击地址边的→进行二次确认", ShadowToast.getTextOfLatestToast());
        click(p, R.id.rl_act_location);
        Intent i = waitStarted();
        MapSelectLocationActivity map = start(MapSelectLocationActivity.class, i);
        click(map, R.id.rl_right_action);
        // The map's result is delivered to the publish screen as if the map had returned.
        shadowOf(p).receiveResult(i, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        click(p, R.id.bt_confirm);
        assertEquals("还没上传图片哦！", ShadowToast.getTextOfLatestToast());
        shadowOf(p).setCurrentFocus(p.findViewById(R.id.et_activity_name));
        ((ViewGroup) p.findViewById(R.id.gv_act_pic)).getChildAt(0).findViewById(R.id.iv_pic).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_take_photo).performClick();
        // The camera result carries a 64 by 48 bitmap, which is uploaded at once.
        shadowOf(p).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        waitToast("上传成功");
        // A price of just "." is treated as incomplete, not as a number.
        fill(p, R.id.et_price, ".");
        click(p, R.id.bt_confirm);
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        fill(p, R.id.et_price, vs[1]);
        click(p, R.id.bt_confirm);
        waitToast("提交成功");
        assertTrue(p.isFinishing());
        GlActivity a = find("getPublishedList", vs[0]);
        // A newly published activity has status 0.
        assertEquals(0, a.getActivityStatus());
        assertEquals(31.2985, a.getActivityLat(), 1e-6);
        // Tips are stored on the server as a JSON array string.
        assertEquals("[\"带球拍\"]", a.getActivityTip());
        assertEquals(1, a.getImages().size());
        // The start time is stored in ISO form with a T between date and time.
        assertTrue(a.getActivityStartTime().startsWith("2030-05-10T09:30"));
        final View r = root(myAct());
        waitFor(() -> row(r, vs[0]) != null);
        // The row's action button on a published activity opens the edit form.
        row(r, vs[0]).findViewById(R.id.bt_action).performClick();
        final PublishNewActActivity e = start(PublishNewActActivity.class, nextStarted());
        // Waits until the form is filled from the server before changing the name.
        waitFor(() -> vs[0].equals(((TextView) e.findViewById(R.id.et_activity_name)).getText().toString()));
        fill(e, R.id.et_activity_name, "改过的网球课");
        click(e, R.id.bt_confirm);
        waitFor(e::isFinishing);
        // The edit renames the same activity rather than adding one, and the people limit of 8 is
        // kept.
        assertNull(find("getPublishedList", vs[0]));
        assertEquals(8, find("getPublishedList", "改过的网球课").getLimitNum());
    }

    // Published list (start, then stop recruiting; members of a row) and joined list (exit).
    @Test
    public void myActivities() {
        login("13800000001");
        MyActActivity m = myAct();
        final View r = root(m);
        waitFor(() -> row(r, A2) != null);
        // The first action click starts recruiting (status 2), and the second ends the activity
        // (status 3).
        row(r, A2).findViewById(R.id.bt_action).performClick();
        waitFor(() -> texts(row(r, A2)).contains("结束活动"));
        assertEquals(2, get(2).getActivityStatus());
        row(r, A2).findViewById(R.id.bt_action).performClick();
        waitFor(() -> texts(row(r, A2)).contains("已结束"));
        assertEquals(3, get(2).getActivityStatus());
        // Clicking a published row opens its joined-members list.
        row(r, A1).performClick();
        JoinedMemberActivity j = start(JoinedMemberActivity.class, nextStarted());
        waitForText(root(j), "李小红");
        login("13800000003");
        // A second user joins over HTTP so the joined list has a row to exit.
        join(1);
        final MyActActivity m3 = myAct();
        // Switches MyActActivity to the joined list.
        click(m3, R.id.bt_my_joined);
        waitFor(() -> row(root(m3), A1) != null);
        row(root(m3), A1).findViewById(R.id.bt_action).performClick();
        // Exiting removes the row from the screen and removes A1 from the server's joined list.
        waitFor(() -> row(root(m3), A1) == null);
        assertNull(find("getJoinedList", A1));
    }
}
