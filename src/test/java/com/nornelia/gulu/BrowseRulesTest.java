/*
 * Checks display and paging rules while browsing shops, activities and comments against the shared
 * backend. Distances are tested by moving the device position through system properties before the
 * location service starts again. Failures are produced by overwriting the stored token, and empty
 * replies by answer routes that return null. Row counts come from the texts in the view tree, and
 * results are awaited with waitFor on the main looper. Location properties are cleared in a
 * finally block, and replaced routes are restored after each test.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Top_Shop;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.Comment.CommentListActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.nornelia.gulu.UI.Shop.ShopListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.nornelia.gulu.BrowseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules under browsing: paging by 5, m / km distances, a 401 on joinGroup, searches with no match, the pull-down header. */
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseRulesTest extends AppTest {

    /**
     * Counts occurrences of "m|" within a single text, as a row's distance-and-address line
     * carries; split with limit -1 keeps trailing empties, so "1.0km|a\n999m|b" gives 3 pieces and
     * 2 rows.
     */
    static int rows(Activity a) { return texts(root(a)).split("m\\|", -1).length - 1; }

    /**
     * Taps the footer through the parent of its hint text.
     */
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
        // The first page shows the "load more" footer.
        shows(root(s), "km|", "查看更多");
        assertEquals(5, rows(s));
        more(s);
        // The second tap loads a page holding one result, six in all, and the footer text
        // disappears.
        waitFor(() -> rows(s) == 6);
        assertFalse(texts(root(s)).contains("查看更多"));
        more(s);
        // Tapping past the end loads nothing more.
        assertEquals(6, rows(s));
        // Shop 5 has two comments, fewer than a page, so no footer text shows at all.
        CommentListActivity c = start(CommentListActivity.class, new Intent().putExtra("ShopId", 5));
        shows(root(c), "评论(2条)", "周末要提前订。", "灯光好，地胶也新。");
        assertFalse(texts(root(c)).contains("查看更多"));
    }

    /**
     * Places the device the given distance due north of 31.2903, 120.6012: metres divided by the
     * earth radius 6378137 gives radians of latitude, so 999.5 m adds about 0.00898 degrees.
     */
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
            // Cleared so that later tests do not inherit the moved position.
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    // joinGroup with a stale token: the server's resultcode 401 "请先登录" is toasted, no chat opens, not joined.
    @Test
    public void joinGroupWithBadToken() {
        login("13800000001");
        // commit writes the stale token at once, before the detail screen reads it.
        app().getSharedPreferences("UserIDCheck", 0).edit().putString("Token", "stale").commit();
        ShopDetailActivity d = start(ShopDetailActivity.class, new Intent().putExtra("ShopId", 3));
        shows(root(d), "金鸡湖健身中心");
        click(d, R.id.rl_join_shop_group);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // Logging in again gives a valid token, so inGroup can query the backend.
        login("13800000001");
        assertFalse(inGroup("g3"));
    }

    // A search with no match toasts 未搜索到 and empties the list, for shops and for activities.
    @Test
    public void searchWithNoMatchShowsEmptyList() {
        // Each row holds a word that matches, a word that does not, and a title that the first
        // search shows.
        String[][] words = {{"中心", "滑雪场", "沧浪综合体育中心"}, {"羽毛球", "攀岩", "周末羽毛球约战"}};
        for (String[] w : words) {
            // The reference comparison picks the shop type for the first row only.
            short type = w == words[0] ? SearchActivity.TYPE_SHOP : SearchActivity.TYPE_ACTIVITY;
            SearchActivity s = start(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("Type", type));
            BrowseTest.search(s, w[0]);
            shows(root(s), w[2]);
            // Reset so that the wait below sees only the toast from the failing search.
            ShadowToast.reset();
            BrowseTest.search(s, w[1]);
            waitFor(() -> "未搜索到".equals(ShadowToast.getTextOfLatestToast()) && !texts(root(s)).contains(w[2]));
            // 2 is just the header and footer rows.
            assertEquals(2, ((ListView) s.findViewById(R.id.xlv_result)).getCount());
        }
    }

    // The pull-down header takes no space at rest, shows while pulled, and goes again after the refresh.
    @Test
    public void pullDownHeaderOnlyWhilePulled() {
        ShopListActivity a = start(ShopListActivity.class);
        shows(root(a), "km|");
        // The height that changes belongs to the parent of the header content.
        View header = (View) a.findViewById(R.id.xlistview_header_content).getParent();
        View lv = a.findViewById(R.id.xlv_shop);
        assertEquals(0, header.getHeight());
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // A move from y 100 to 500 pulls the list down by 400 pixels.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 500, 0));
        waitFor(() -> header.getHeight() > 0);
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 500, 0));
        waitFor(() -> header.getHeight() == 0);
    }

    // A "null" body is an empty list: Home's top shops, the shop list (then a filter), an activity search after results.
    @Test
    public void nullListsAreEmpty() {
        SearchActivity s = start(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("Type", SearchActivity.TYPE_ACTIVITY));
        BrowseTest.search(s, "羽毛球");
        shows(root(s), "周末羽毛球约战");
        // The routes are replaced only after a search has filled the list, so the null reply must
        // clear rows that are already shown.
        for (String r : new String[]{"GET entities.glshop/getTopShopList", "GET entities.glshop/getShopList", "POST entities.glactivity/searchActivity"}) {
            answer(r, () -> null);
        }
        ShadowToast.reset();
        BrowseTest.search(s, "羽毛球约战");
        waitFor(() -> "未搜索到".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(texts(root(s)).contains("周末羽毛球约战"));
        MainActivity m = start(MainActivity.class);
        Adapter_ListView_Top_Shop top = (Adapter_ListView_Top_Shop) ((ListView) m.findViewById(R.id.lv_hot_shop)).getAdapter();
        // The adapter's loaded flag tells when the null reply has been handled, since no text
        // changes.
        waitFor(top::isLoadTopShop);
        assertEquals(0, top.getCount());
        ShopListActivity l = start(ShopListActivity.class);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        pick(l, 1, "健身房");
        // After filtering, the shop list keeps only its two non-data rows.
        assertEquals(2, ((ListView) l.findViewById(R.id.xlv_shop)).getCount());
    }

    // Home closed before its ads arrive: no crash when they do, and its network receiver went with it.
    @Test
    public void homeClosedBeforeAdsArrive() {
        // The real ads are fetched first, so the delayed route returns the same data.
        JsonArray ads = call("GET", "entities.glad/getAllAd", null, JsonArray.class);
        answer("GET entities.glad/getAllAd", () -> {
            // The 500 ms delay lets the screen be destroyed before the reply comes.
            Thread.sleep(500);
            return ads;
        });
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause().stop().destroy();
        // 1.5 s covers the delay, so the reply lands after destroy.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // No receiver from the home fragment may still be registered.
        assertTrue(shadowOf((android.app.Application) app()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver().getClass().getName().contains("Home_Fragment")));
    }

    // A search row reused for an activity with fewer pictures shows none in the spare slot.
    @Test
    public void reusedRowDropsSparePicture() {
        SearchActivity s = start(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("Type", SearchActivity.TYPE_ACTIVITY));
        BrowseTest.search(s, "");
        shows(root(s), "周末羽毛球约战", "夜跑后篮球赛");
        ListView lv = s.findViewById(R.id.xlv_result);
        // The wrapped adapter indexes data rows without the header offset.
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        int two = 0, one = 0;
        for (int i = 0; i < ad.getCount(); i++) {
            String t = texts(ad.getView(i, null, lv));
            if (t.contains("周末羽毛球约战")) two = i;
            if (t.contains("夜跑后篮球赛")) one = i;
        }
        // A row built for the two-picture activity has a drawable in the second slot.
        View row = ad.getView(two, null, lv);
        ImageView spare = row.findViewById(R.id.iv_pic_2);
        assertNotNull(spare.getDrawable());
        // Reusing that row as the convert view for the one-picture activity must empty the spare
        // slot's bitmap.
        ad.getView(one, row, lv);
        assertNull(((BitmapDrawable) spare.getDrawable()).getBitmap());
    }
}
