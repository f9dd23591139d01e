/*
 * Robolectric tests that drive the app's browsing screens on a 360dp by 2400dp screen: Home and
 * its tabs, ads, top shops, the sport grid, the filtered shop list with its map, both search
 * screens and a shop's detail. Each test starts an activity, acts on views by id, drains the main
 * looper with idle(), then checks either the text gathered by texts() or the Intent the app
 * started next. shows() and waitFor() poll because data arrives from server calls, and next()
 * turns the last started Intent into a running activity so a test can follow one screen into the
 * next. shopDetail() joins a group on the server and quits it again in a finally block.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.nornelia.gulu.DataHandle.Entities.GlGroupRelation;
import com.nornelia.gulu.UI.Comment.CommentListActivity;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.Map.BNPrepareActivity;
import com.nornelia.gulu.UI.Map.MapShopActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.nornelia.gulu.UI.Shop.ShopListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and tabs, Home, shop list and map, search, shop detail. */
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseTest extends AppTest {

    /**
     * The whole window of the activity, so texts() and shows() see every view in it and not only
     * the content layout.
     */
    static View root(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * Runs the tasks now queued on the main looper; clicks post work there, so a check made right
     * after a click needs this first.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Passes once every string of t appears in texts(root) in the given order, each search
     * starting where the previous match began: with texts "A|B", t = {"A","B"} finds A at 0 and
     * then B at 2, while {"B","A"} keeps polling. When waitFor gives up with an AssertionError, it
     * is replaced by one listing the expected strings and the full text dump.
     */
    static void shows(final View root, final String... t) {
        try {
            waitFor(() -> {
                int at = 0;
                for (String x : t) if ((at = texts(root).indexOf(x, at)) < 0) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(String.join(",", t) + " not in:\n" + texts(root));
        }
    }

    /**
     * Clicks the view with that id and drains the looper so the click's posted work has run; a
     * missing id throws NullPointerException.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /**
     * Waits until the top-shop rows have loaded: "km|" is the tail of a distance such as "1.8km|"
     * in the dump, so tests using openHome() never act on an empty Home.
     */
    static MainActivity openHome() {
        MainActivity main = start(MainActivity.class);
        shows(root(main), "km|");
        return main;
    }

    /**
     * Waits until the app has started an activity of cls and starts it with that same Intent, so
     * its extras reach the new screen.
     */
    static <T extends Activity> T next(Class<T> cls) {
        return start(cls, started(cls));
    }

    /**
     * Clicks the ll_tab view in cell i of the bottom tab grid and idles so the fragment switch is
     * done; elsewhere cell 1 is used as the activities tab and cell 2 as the messages tab.
     */
    static void tab(Activity main, int i) {
        ((ViewGroup) main.findViewById(R.id.GV_tab)).getChildAt(i).findViewById(R.id.ll_tab).performClick();
        idle();
    }

    // Home first; each tab shows its fragment with icon and label marked; back twice goes home.
    @Test
    public void startAndTabs() {
        // Home is shown on start, so the first pass of the loop checks tab 0 without clicking.
        MainActivity main = start(MainActivity.class);
        // Each text is shown only by its tab's fragment: mark[i] must be in show_layout exactly
        // when tab i is active.
        String[] mark = {"搜索场馆", "搜索活动", "通讯录", "请点击登录"};
        int[] on = {R.drawable.tab_index, R.drawable.tab_activ_, R.drawable.tab_message_, R.drawable.tab_my_};
        // Visits every tab once and ends back on tab 0, which checks that returning to Home
        // restores its marker, colour and icon.
        int[] order = {0, 1, 2, 3, 0};
        for (int k = 0; k < 5; k++) {
            int t = order[k];
            if (k > 0) tab(main, t);
            String shown = texts(main.findViewById(R.id.show_layout));
            for (int i = 0; i < 4; i++) {
                assertEquals(mark[i], i == t, shown.contains(mark[i]));
                View cell = ((ViewGroup) main.findViewById(R.id.GV_tab)).getChildAt(i);
                // Full ARGB ints as getCurrentTextColor() returns them: 0xfff93201 for the active
                // label, 0xff666666 for the rest.
                assertEquals(i == t ? 0xfff93201 : 0xff666666, ((TextView) cell.findViewById(R.id.tv_index)).getCurrentTextColor());
                // The shadow reports which resource the drawable was made from, so only the active
                // cell may show its on[i] icon.
                assertEquals(i == t, on[i] == shadowOf(((ImageView) cell.findViewById(R.id.iv_menu)).getDrawable()).getCreatedFromResId());
            }
        }
        // The first Back only shows the toast and starts nothing; the second starts a
        // CATEGORY_HOME Intent instead of finishing MainActivity, so isFinishing() stays false.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        main.dispatchKeyEvent(back);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    // Ads open their shop / activity, top shops nearest first with distance, sport grid and search bar.
    @Test
    public void home() {
        MainActivity main = openHome();
        // Strings are matched in order, so the 1.8km shop must be listed before the 4.1km one.
        shows(root(main), "沧浪综合体育中心", "1.8km|苏州市沧浪区人民路1号", "高新区羽毛球馆", "4.1km|");
        ViewGroup ads = main.findViewById(R.id.viewPager_menu);
        // Ad pages are built once their data arrives, so this waits for the first pic_item before
        // walking up from it.
        waitFor(() -> ads.findViewById(R.id.pic_item) != null);
        // Two levels above a pic_item is the container whose children are the ad pages: page 0
        // must carry ShopId 5, page 1 must open ActDetailActivity with ActivityId 1.
        ViewGroup pages = (ViewGroup) ads.findViewById(R.id.pic_item).getParent().getParent();
        pages.getChildAt(0).performClick();
        assertEquals(5, nextStarted().getIntExtra("ShopId", 0));
        pages.getChildAt(1).performClick();
        Intent act = nextStarted();
        assertTrue(act.getComponent().getClassName().endsWith("ActDetailActivity"));
        assertEquals(1, act.getIntExtra("ActivityId", 0));
        ((ViewGroup) main.findViewById(R.id.grid_category)).getChildAt(2).findViewById(R.id.rl_category).performClick();
        assertEquals("足球", nextStarted().getStringExtra("Sport"));
        click(main, R.id.rl_search);
        // The default 9 makes a missing Type extra fail instead of matching by accident.
        assertEquals(SearchActivity.TYPE_SHOP, nextStarted().getShortExtra("Type", (short) 9));
    }

    // Filter by area and sport, nearest first, load more, refresh, map marker → info window → shop.
    @Test
    public void shopListAndMap() {
        MainActivity main = openHome();
        ((ViewGroup) main.findViewById(R.id.grid_category)).getChildAt(5).findViewById(R.id.rl_category).performClick();
        // Cell 5 of the sport grid opens the shop list, reached through next() so the list gets
        // the grid's extras.
        ShopListActivity list = next(ShopListActivity.class);
        // The first page holds these five shops in this order plus the 查看更多 footer; 金鸡湖健身中心 only
        // comes with the next page, appended after the footer's parent row is clicked.
        shows(root(list), "沧浪综合体育中心", "高新区羽毛球馆", "平江篮球公园", "吴中足球场", "园区游泳馆", "查看更多");
        assertFalse(texts(root(list)).contains("金鸡湖健身中心"));
        ((View) list.findViewById(R.id.xlistview_footer_hint).getParent()).performClick();
        shows(root(list), "园区游泳馆", "金鸡湖健身中心");
        // Column 0 of the drop-down filters by area and column 1 by sport; after both, 金鸡湖健身中心 is
        // the shop the map check expects as its only marker.
        pick(list, 0, "工业园区");
        shows(root(list), "园区游泳馆", "金鸡湖健身中心");
        assertFalse(texts(root(list)).contains("沧浪综合体育中心"));
        pick(list, 1, "健身房");
        assertFalse(texts(root(list)).contains("园区游泳馆"));
        ListView xlv = list.findViewById(R.id.xlv_shop);
        // MotionEvent.obtain takes action, then x and y, so this sends DOWN (0) at y 0, MOVE (2)
        // to y 400 and UP (1) at y 400: a 400 pixel pull-down with x fixed at 10.
        for (float[] e : new float[][]{{0, 0}, {2, 400}, {1, 400}}) {
            xlv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) e[0], 10, e[1], 0));
        }
        // The header reads 正在刷新 while reloading and goes back to 下拉刷新 when done, with the filtered
        // shop still listed.
        assertTrue(texts(xlv).contains("正在刷新"));
        shows(root(list), "下拉刷新", "金鸡湖健身中心");
        click(list, R.id.rl_map);
        MapShopActivity map = next(MapShopActivity.class);
        BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        waitFor(() -> bm.getMarkers().size() == 1);
        assertEquals(31.3051, bm.getMarkers().get(0).getPosition().latitude, 1e-9);
        // Clicking the marker opens its info window with the shop's name and address; rl_more
        // there must open shop 3.
        bm.clickMarker(bm.getMarkers().get(0));
        shows(root(map), "金鸡湖健身中心", "苏州工业园区现代大道88号");
        click(map, R.id.rl_more);
        assertEquals(3, nextStarted().getIntExtra("ShopId", 0));
    }

    /**
     * Opens drop-down column `column` of ddm_shop, reads the menu from the latest popup window of
     * the application shadow, and clicks the row whose adapter item equals item. When no item
     * matches, nothing is clicked and the filter stays as it was.
     */
    static void pick(Activity a, int column, String item) {
        ((ViewGroup) a.findViewById(R.id.ddm_shop)).getChildAt(column).performClick();
        ListView menu = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (item.equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
        idle();
    }

    /**
     * Types word and fires the IME search action straight on the box, the path the keyboard's
     * search key takes.
     */
    static void search(SearchActivity s, String word) {
        EditText et = s.findViewById(R.id.et_search);
        et.setText(word);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // Shops by name from Home's search bar, activities by name from the Activities tab's.
    @Test
    public void search() {
        MainActivity main = openHome();
        click(main, R.id.rl_search);
        // Home's search bar opens the shop search, so 羽毛球 must match only the badminton shop.
        SearchActivity s = next(SearchActivity.class);
        search(s, "羽毛球");
        shows(root(s), "高新区羽毛球馆", "苏州高新区狮山路199号");
        assertFalse(texts(root(s)).contains("沧浪综合体育中心"));
        tab(main, 1);
        ViewGroup frames = main.findViewById(R.id.show_layout);
        // show_layout can hold several tabs' views and findViewById on it could return a hidden
        // rl_search, so only the visible child's bar is clicked.
        for (int i = 0; i < frames.getChildCount(); i++)
            if (frames.getChildAt(i).isShown()) frames.getChildAt(i).findViewById(R.id.rl_search).performClick();
        SearchActivity a = next(SearchActivity.class);
        search(a, "篮球");
        shows(root(a), "夜跑后篮球赛", "苏州市平江路112号平江篮球公园");
        assertFalse(texts(root(a)).contains("周末羽毛球约战"));
    }

    // A top-shop row opens the detail: data, tips, fields, comments, join group and chat, call, share, navigate.
    @Test
    public void shopDetail() {
        // A logged-in user is needed to join the shop's group and to read the group list in
        // inGroup().
        login("13800000001");
        MainActivity main = openHome();
        ViewGroup rows = main.findViewById(R.id.lv_hot_shop);
        // Row 1 is the second top shop, 高新区羽毛球馆 at 4.1km.
        rows.getChildAt(1).performClick();
        ShopDetailActivity d = next(ShopDetailActivity.class);
        shows(root(d), "高新区羽毛球馆", "051268250005", "4.1km", "苏州高新区狮山路199号");
        shows(root(d), "可租借球拍", "场内禁止吸烟", "羽毛球场", "周末要提前订。", "灯光好，地胶也新。");
        click(d, R.id.bt_more_comment);
        CommentListActivity c = next(CommentListActivity.class);
        shows(root(c), "评论(2条)", "周末要提前订。", "灯光好，地胶也新。");
        // The finally block quits g5 again even if an assertion fails, so later tests start from
        // the same membership.
        try {
            click(d, R.id.rl_join_shop_group);
            waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
            Intent chat = nextStarted();
            assertEquals("rong", chat.getData().getScheme());
            assertTrue(chat.getData().getPath().endsWith("/group"));
            assertEquals("g5", chat.getData().getQueryParameter("targetId"));
            assertTrue(inGroup("g5"));
        } finally {
            call("PUT", "entities.glgrouprelation/quitGroup", null, Object.class, "GroupId", "g5");
        }
        click(d, R.id.ll_shop_contact);
        Intent tel = nextStarted();
        // ACTION_CALL with a tel: URI places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, tel.getAction());
        assertEquals("tel:051268250005", tel.getDataString());
        click(d, R.id.rl_share);
        // Picks the first share target; the test expects the share to fail with a toast ending in
        // 分享失败啦.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享失败啦"));
        // BNPrepareActivity hands on a geo: Intent and finishes itself; the URI must begin with
        // these fixed coordinates.
        click(d, R.id.rl_shop_location);
        BNPrepareActivity nav = next(BNPrepareActivity.class);
        String geo = nextStarted().getDataString();
        assertTrue(geo, geo.startsWith("geo:31.299,120.5853?q=31.2996,120.5421("));
        assertTrue(nav.isFinishing());
    }

    /**
     * Reads the logged-in user's groups from the server and reports whether any has group id g.
     */
    static boolean inGroup(String g) {
        for (GlGroupRelation r : call("GET", "entities.glgrouprelation/getGroupList", null, GlGroupRelation[].class))
            if (g.equals(r.getGlGroup().getGroupId())) return true;
        return false;
    }
}
