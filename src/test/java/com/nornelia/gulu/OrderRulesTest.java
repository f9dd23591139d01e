package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.nornelia.gulu.DataHandle.Entities.GlField;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Order.OrderListActivity;
import com.nornelia.gulu.UI.Order.PostShopOrderActivity;
import com.nornelia.gulu.UI.Payment.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;

import static com.nornelia.gulu.OrderTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules under booking and orders: booked slots, dates cut by position, 401 in order screens (user 13800000001, field 62). */
public class OrderRulesTest extends AppTest {
    static final LocalDate TODAY = LocalDate.now(ZoneOffset.ofHours(8));

    @Test // a full slot can't be picked, and its cell reused for a free slot shows that one; a slot filled after the screen loaded is refused by the server and nothing is stored
    public void bookedSlot() {
        login(P);
        book(3, 20);
        PostShopOrderActivity a = start(PostShopOrderActivity.class, field62());
        AdapterView<?> g = day(a, 3);
        ToggleButton full = row(g, 20).findViewById(R.id.cb_period);
        assertEquals(R.drawable.field_period_unselectable, shadowOf(full.getBackground()).getCreatedFromResId());
        ToggleButton reused = g.getAdapter().getView(23, row(g, 20), g).findViewById(R.id.cb_period);
        assertEquals("11:30 " + R.drawable.period_toggle_bg, reused.getText() + " " + shadowOf(reused.getBackground()).getCreatedFromResId());
        full.performClick();
        assertFalse(((ToggleButton) row(g, 20).findViewById(R.id.cb_period)).isChecked());
        assertEquals("", text(a.findViewById(R.id.tv_left_field)));
        a.findViewById(R.id.bt_post_order).performClick();
        assertEquals("请选择场地及数量", ShadowToast.getTextOfLatestToast());
        tap(g, 22);
        a.findViewById(R.id.bt_add).performClick();
        assertEquals("当前所选时间段共有2片场地可用", text(a.findViewById(R.id.tv_left_field)));
        book(3, 22);
        int n = serverOrders().size();
        a.findViewById(R.id.bt_post_order).performClick();
        ShadowToast.reset();
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(n, serverOrders().size());
    }

    @Test // order screens cut dates by position: day and hours, create time, by-count orders, a leading minus dropped
    public void datesByPosition() {
        login(P);
        Activity d = detail("1002");
        waitForText(d.getWindow().getDecorView(), "X1");
        assertEquals(TODAY.plusDays(2) + " 19:00-20:00", text(d.findViewById(R.id.tv_time)));
        assertEquals("下单时间 : " + TODAY.minusDays(1), text(d.findViewById(R.id.tv_order_create_time)));
        Activity c = detail(unpaid());
        waitForText(c.getWindow().getDecorView(), "X1");
        assertEquals("按次消费", text(c.findViewById(R.id.tv_time)));
        OrderListActivity l = start(OrderListActivity.class);
        assertEquals("下单时间:" + TODAY.minusDays(1) + " 09:30:00", text(rowWith(waitList(l, 100), "高新区羽毛球馆").findViewById(R.id.tv_time)));
        String neg = "-1988-01-02T07:30:00+08:00";
        assertEquals("1988-01-02 07:30:00 1988-01-02 1988-01-02 07:30:00 1988-01-02", TimeFormat.timeStampStringConvert(neg) + " "
                + TimeFormat.dateStringConvert(neg) + " " + GsonUtils.timeStampStringConvert(neg) + " " + GsonUtils.dateStringConvert(neg));
    }

    @Test // a 401 (session replaced by a later login) in the order list and at payment: 登录超时 and the login screen
    public void expiredSession() {
        login(P);
        String json = order(unpaid()).toString();
        post("entities.gluser/login", "{\"phoneNumber\":\"" + P + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}", WsResponse.class);
        start(OrderListActivity.class);
        waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        started(LoginRegisterActivity.class);
        ShadowToast.reset();
        PaymentActivity p = start(PaymentActivity.class, new Intent(app(), PaymentActivity.class)
                .putExtra("Order", json));
        p.findViewById(R.id.bt_pay).performClick();
        waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        started(LoginRegisterActivity.class);
    }

    @Test // the booking screen rebuilt (e.g. turned) on a later day opens that day before its slots load, and still books
    public void bookingScreenRebuilt() {
        login(P);
        ActivityController<PostShopOrderActivity> c = Robolectric.buildActivity(PostShopOrderActivity.class, field62()).setup();
        day(c.get(), 4);
        c.recreate();
        PostShopOrderActivity a = c.get();
        tap(day(a, 4), 30);
        assertEquals("当前所选时间段共有2片场地可用", text(a.findViewById(R.id.tv_left_field)));
    }

    @Test // a "null" reply for the seven days leaves the booking screen without days
    public void noDays() {
        login(P);
        answer("GET entities.glfield/getNextSevenDay", () -> null);
        PostShopOrderActivity a = start(PostShopOrderActivity.class, field62());
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(((android.support.v4.view.ViewPager) a.findViewById(R.id.work_viewpager)).getAdapter());
    }

    static Intent field62() {
        GlField f = call("GET", "entities.glfield/getFieldList", null, GlField[].class, "ShopId", "6")[1];
        return new Intent(app(), PostShopOrderActivity.class).putExtra("Field", GsonUtils.entities2JsonString(f));
    }

    /** Books both courts of field 62 on day +d, half-hour slot k. */
    static void book(int d, int k) {
        String day = TODAY.plusDays(d) + "T", t = TimeFormat.setTime(day + "00:00:00+08:00", k), e = TimeFormat.setTime(t, k + 1);
        JsonObject o = post("entities.glorder/postOrder", "{\"shopOrActivityId\":6,\"orderType\":0,\"orderPayMethodId\":1,\"orderAmount\":2,"
                + "\"orderField\":[{\"fieldId\":62,\"fieldNum\":2,\"orderDay\":\"" + day + "00:00:00+08:00\",\"startTime\":\"" + t + "\",\"endTime\":\"" + e + "\"}]}", JsonObject.class);
        assertEquals(0, o.get("orderStatus").getAsInt());
    }
}
