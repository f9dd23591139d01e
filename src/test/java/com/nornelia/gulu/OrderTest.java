/*
 * Drives the app's booking, payment and order screens under Robolectric against the test backend,
 * then checks both the screens and the server's order records. Each test logs in as P, starts
 * activities from the intents the previous screen fired, and waits for asynchronous loads before
 * it clicks. The helpers below read private fields through reflection (dayFragment,
 * orderFragmentList), build list rows through each list's own adapter, and query or post to the
 * backend through the REST helpers inherited from AppTest.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.Order.OrderCommentActivity;
import com.nornelia.gulu.UI.Order.OrderDetailActivity;
import com.nornelia.gulu.UI.Order.OrderListActivity;
import com.nornelia.gulu.UI.Order.PostShopOrderActivity;
import com.nornelia.gulu.UI.Payment.PaymentActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.nornelia.gulu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, payment and orders as user 13800000001 (seeded orders 1001-1003), booking field 62 of shop 6. */
public class OrderTest extends AppTest {
    static final String P = "13800000001";

    @Test // Field row "book" -> seven days, slots, price tips, count and total, post -> order on the server
    public void bookField() {
        login(P);
        Activity shop = start(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("ShopId", 6));
        AdapterView<?> fields = shop.findViewById(R.id.lv_field);
        // The field list loads asynchronously, so the test waits for all three rows before
        // clicking row 1, the second field.
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getCount() == 3);
        row(fields, 1).performClick();
        PostShopOrderActivity a = start(PostShopOrderActivity.class, started(PostShopOrderActivity.class));
        // Index 2 is the third tab, two days from today, which is why the expected date below adds
        // two days.
        AdapterView<?> g = day(a, 2);
        // The date is taken at UTC+8 so that the expected label and times do not depend on the
        // machine's own time zone.
        LocalDate d = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(2);
        // getDayOfWeek().getValue() runs from Monday=1 to Sunday=7, so % 7 turns Sunday into index
        // 0 (the first character) and Monday into index 1.
        assertEquals(d.getDayOfMonth() + "\n周" + "日一二三四五六".charAt(d.getDayOfWeek().getValue() % 7),
                text(((android.view.ViewGroup) a.findViewById(R.id.fixedIndicatorView)).getChildAt(2)));
        assertTrue(texts(a.findViewById(R.id.lv_price_tips)).contains("06:00-22:00 100.0元/小时"));
        // The grid has 48 half-hour slots per day, so slot k starts at k/2 hours: 36 is 18:00 and
        // 37 is 18:30, giving the 18:00–19:00 booking checked at the end.
        tap(g, 36);
        tap(g, 37);
        assertEquals("当前所选时间段共有2片场地可用", text(a.findViewById(R.id.tv_left_field)));
        // There are three clicks but only two fields are free, so the count must stop at 2; this
        // checks the upper limit.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.bt_add).performClick();
        assertEquals("2", text(a.findViewById(R.id.tv_selected_num)));
        // Two fields for one hour at 100.0 per hour gives 200.0.
        assertEquals("￥200.0", text(a.findViewById(R.id.tv_total_price)));
        a.findViewById(R.id.bt_post_order).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        started(OrderListActivity.class);
        // The first entry of the server's list is taken to be the order just posted.
        JsonObject o = serverOrders().get(0).getAsJsonObject(), f = o.getAsJsonArray("orderField").get(0).getAsJsonObject();
        // Both times are cut to 16 characters (yyyy-MM-ddTHH:mm) so they can be compared with
        // LocalDate's yyyy-MM-dd plus a fixed time. The final 0 is the unpaid status.
        assertEquals("62 " + d + "T18:00 " + d + "T19:00 2 200.0 0", f.get("fieldId").getAsInt() + " " + f.get("startTime").getAsString().substring(0, 16)
                + " " + f.get("endTime").getAsString().substring(0, 16) + " " + f.get("fieldNum").getAsInt() + " " + o.get("orderPrice").getAsDouble() + " " + o.get("orderStatus").getAsInt());
    }

    @Test // Unpaid order -> payment -> prepay id -> WeChat stand-in answers unpaid -> failure shown, order still unpaid
    public void payOrder() {
        login(P);
        String id = unpaid();
        Activity d = detail(id);
        waitForText(d.getWindow().getDecorView(), "订单状态 : 待付款");
        d.findViewById(R.id.rl_right_action).performClick();
        PaymentActivity p = start(PaymentActivity.class, started(PaymentActivity.class));
        assertEquals("订单号：" + id, text(p.findViewById(R.id.tv_order_id)));
        p.findViewById(R.id.bt_pay).performClick();
        // A one-element array lets the lambda store the intent, because a lambda may not assign to
        // a local variable.
        Intent[] wx = new Intent[1];
        waitFor(() -> (wx[0] = nextStarted()) != null);
        WXPayEntryActivity w = start(WXPayEntryActivity.class, wx[0]);
        // The Robolectric shadow reports which resource the drawable was made from, so the failure
        // picture is checked by its id.
        assertEquals(R.drawable.wechat_pay_failure, shadowOf(((ImageView) w.findViewById(R.id.iv_pay_result)).getDrawable()).getCreatedFromResId());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Status 0 shows that a failed payment leaves the order unpaid on the server.
        assertEquals(0, order(id).get("orderStatus").getAsInt());
    }

    @Test // Me -> orders: status tabs, pay an unpaid one, detail with refund, comment with stars
    public void myOrders() {
        login(P);
        String id = unpaid();
        MainActivity m = start(MainActivity.class);
        ((android.view.ViewGroup) m.findViewById(R.id.GV_tab)).getChildAt(3).performClick();
        waitFor(() -> m.findViewById(R.id.rl_my_order) != null);
        m.findViewById(R.id.rl_my_order).performClick();
        OrderListActivity l = start(OrderListActivity.class, started(OrderListActivity.class));
        // Waiting for the -2 list means the last status fragment has a view. Its root then holds
        // the tab indicator, whose five labels are checked in order.
        assertEquals("全部\n待付款\n待消费\n待评价\n退款中\n", texts(waitList(l, -2).getRootView().findViewById(R.id.fixedIndicatorView)));
        View r = row(list(l, 0), 0);
        assertTrue(texts(r).contains("待付款\n") && texts(r).contains("立即付款"));
        r.findViewById(R.id.bt_action).performClick();
        // The payment screen receives the whole order serialized into the "Order" extra, so
        // matching on the orderId substring is enough.
        assertTrue(started(PaymentActivity.class).getStringExtra("Order").contains("\"orderId\":\"" + id + "\""));
        rowWith(list(l, 2), "高新区羽毛球馆 羽毛球场").performClick();
        Intent di = started(OrderDetailActivity.class);
        assertEquals("1002", di.getStringExtra("OrderId"));
        Activity d = start(OrderDetailActivity.class, di);
        waitForText(d.getWindow().getDecorView(), "订单状态 : 待消费");
        d.findViewById(R.id.rl_right_action).performClick();
        // Clicking the dialog's negative button confirms the refund. The detail screen then
        // finishes and the server marks order 1002 with -2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> d.isFinishing());
        assertEquals(-2, order("1002").get("orderStatus").getAsInt());
        rowWith(list(l, 3), "平江篮球公园 室内全场").findViewById(R.id.bt_action).performClick();
        OrderCommentActivity c = start(OrderCommentActivity.class, started(OrderCommentActivity.class));
        // Tapping the fourth star sets the rank to 4, which is checked against the stored comment
        // below.
        c.findViewById(R.id.iv_star4).performClick();
        ((TextView) c.findViewById(R.id.et_comment)).setText("灯光亮，预订方便");
        c.findViewById(R.id.rl_right_action).performClick();
        waitFor(() -> c.isFinishing());
        assertEquals(4, order("1001").get("orderStatus").getAsInt());
        JsonObject k = call("GET", "entities.glcomment/getShopCommentList", null, JsonArray.class, "ShopId", "2").get(0).getAsJsonObject();
        assertEquals("灯光亮，预订方便 4", k.get("commentContent").getAsString() + " " + k.get("rank").getAsInt());
    }

    static Object get(Object o, String name) {
        try {
            // getDeclaredField only sees fields declared on the object's own class, not inherited
            // ones. Any failure becomes an AssertionError, so the test fails instead of erroring.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Row i as the list's own adapter makes it (with its click listeners). */
    static View row(AdapterView<?> v, int i) {
        // Passing a null convertView makes the adapter build a fresh row, complete with the
        // listeners its getView attaches.
        return v.getAdapter().getView(i, null, v);
    }

    static View rowWith(AdapterView<?> v, String s) {
        // The matching row is built a second time for the return, so the caller gets a new view
        // rather than the one that was searched.
        for (int i = 0; i < v.getAdapter().getCount(); i++) if (texts(row(v, i)).contains(s)) return row(v, i);
        throw new AssertionError("no row " + s);
    }

    /** Waits for day i's half-hour slots, then taps its tab; returns its grid. */
    static AdapterView<?> day(PostShopOrderActivity a, int i) {
        waitFor(() -> grid(a, i) != null && grid(a, i).getAdapter().getCount() == 48);
        ((android.view.ViewGroup) a.findViewById(R.id.fixedIndicatorView)).getChildAt(i).performClick();
        return grid(a, i);
    }

    static AdapterView<?> grid(PostShopOrderActivity a, int i) {
        Fragment f = ((Fragment[]) get(a, "dayFragment"))[i];
        // Returns null until the day's fragment exists and has created its view, which lets day()
        // poll on it.
        return f == null || f.getView() == null ? null : (AdapterView<?>) f.getView().findViewById(R.id.grid_field_peroid);
    }

    static void tap(AdapterView<?> g, int k) {
        row(g, k).findViewById(R.id.cb_period).performClick();
    }

    static AdapterView<?> list(OrderListActivity l, int status) {
        for (Object f : (List<?>) get(l, "orderFragmentList"))
            if (get(f, "orderStatus").equals((short) status) && ((Fragment) f).getView() != null) return ((Fragment) f).getView().findViewById(R.id.lv_order);
        return null;
    }

    static AdapterView<?> waitList(OrderListActivity l, int status) {
        waitFor(() -> list(l, status) != null);
        return list(l, status);
    }

    static Activity detail(String id) {
        return start(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("OrderId", id));
    }

    /** A new unpaid by-count order (field 63) of the logged-in user. */
    static String unpaid() {
        // The order is posted directly to the server rather than through the UI, so each test gets
        // a fresh unpaid order to work on.
        return post("entities.glorder/postOrder", "{\"shopOrActivityId\":6,\"orderType\":0,\"orderPayMethodId\":1,\"orderAmount\":1,"
                + "\"orderField\":[{\"fieldId\":63,\"fieldNum\":1}]}", JsonObject.class).get("orderId").getAsString();
    }

    static JsonArray serverOrders() {
        return call("GET", "entities.glorder/getOrderList", null, JsonArray.class);
    }

    static JsonObject order(String id) {
        return call("GET", "entities.glorder/getOrder", null, JsonObject.class, "OrderId", id);
    }
}
