package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.UI.Comment.CommentListActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.nornelia.gulu.UI.Shop.ShopListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.nornelia.gulu.BrowseTest.*;
import static org.junit.Assert.*;

/** Rules under jobs 1–5: paging by 5, m / km distances, a 401 on joinGroup, searches with no match, the pull-down header. */
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseRulesTest extends AppTest {

    static int rows(Activity a) { return texts(root(a)).split("m\\|", -1).length - 1; }

    static void more(Activity a) {
        ((View) a.findViewById(R.id.xlistview_footer_hint).getParent()).performClick();
        idle();
    }

    // Search results and comments page 5 rows at a time; the footer goes once the end is shown.
    @Test
    public void pagesOfFiveStopAtEnd() {
        Intent i = new Intent(app(), SearchActivity.class).putExtra("Type", SearchActivity.TYPE_SHOP);
        SearchActivity s = start(SearchActivity.class, i);
        BrowseTest.search(s, "");
        shows(root(s), "km|", "查看更多");
        assertEquals(5, rows(s));
        more(s);
        waitFor(() -> rows(s) == 6);
        assertFalse(texts(root(s)).contains("查看更多"));
        more(s);
        assertEquals(6, rows(s));
        CommentListActivity c = start(CommentListActivity.class, new Intent().putExtra("ShopId", 5));
        shows(root(c), "评论(2条)", "周末要提前订。", "灯光好，地胶也新。");
        assertFalse(texts(root(c)).contains("查看更多"));
    }

    static void northOfShop6(double metres) {
        System.setProperty("location.lat", "" + (31.2903 + Math.toDegrees(metres / 6378137)));
        System.setProperty("location.lng", "120.6012");
        BDLocationService.start(app());
        idle();
    }

    // 999.5 m shows as "999m" (top shops, detail), 1000.5 m as "1.0km" (shop list, detail).
    @Test
    public void metresBelowThousandKilometresAbove() {
        try {
            northOfShop6(999.5);
            Activity main = openHome();
            shows(root(main), "999m|苏州市沧浪区人民路1号");
            ((ViewGroup) main.findViewById(R.id.lv_hot_shop)).getChildAt(0).performClick();
            shows(root(next(ShopDetailActivity.class)), "沧浪综合体育中心", "999m");
            northOfShop6(1000.5);
            ShopListActivity list = start(ShopListActivity.class);
            shows(root(list), "1.0km|苏州市沧浪区人民路1号");
            shows(root(start(ShopDetailActivity.class, new Intent().putExtra("ShopId", 6))), "1.0km");
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    // joinGroup with a stale token: the server's resultcode 401 "请先登录" is toasted, no chat opens, not joined.
    @Test
    public void joinGroupWithBadToken() {
        login("13800000001");
        app().getSharedPreferences("UserIDCheck", 0).edit().putString("Token", "stale").commit();
        ShopDetailActivity d = start(ShopDetailActivity.class, new Intent().putExtra("ShopId", 3));
        shows(root(d), "金鸡湖健身中心");
        click(d, R.id.rl_join_shop_group);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        login("13800000001");
        assertFalse(inGroup("g3"));
    }

    // A search with no match toasts 未搜索到 and empties the list, for shops and for activities.
    @Test
    public void searchWithNoMatchShowsEmptyList() {
        String[][] words = {{"中心", "滑雪场", "沧浪综合体育中心"}, {"羽毛球", "攀岩", "周末羽毛球约战"}};
        for (String[] w : words) {
            short type = w == words[0] ? SearchActivity.TYPE_SHOP : SearchActivity.TYPE_ACTIVITY;
            SearchActivity s = start(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("Type", type));
            BrowseTest.search(s, w[0]);
            shows(root(s), w[2]);
            ShadowToast.reset();
            BrowseTest.search(s, w[1]);
            waitFor(() -> "未搜索到".equals(ShadowToast.getTextOfLatestToast()) && !texts(root(s)).contains(w[2]));
            assertEquals(2, ((ListView) s.findViewById(R.id.xlv_result)).getCount());
        }
    }

    // The pull-down header takes no space at rest, shows while pulled, and goes again after the refresh.
    @Test
    public void pullDownHeaderOnlyWhilePulled() {
        ShopListActivity a = start(ShopListActivity.class);
        shows(root(a), "km|");
        View header = (View) a.findViewById(R.id.xlistview_header_content).getParent();
        View lv = a.findViewById(R.id.xlv_shop);
        assertEquals(0, header.getHeight());
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 500, 0));
        waitFor(() -> header.getHeight() > 0);
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 500, 0));
        waitFor(() -> header.getHeight() == 0);
    }
}
