/*
 * Checks the rules for joining activities and for the activity list screens against the shared
 * test backend. Each test drives real screens through Robolectric and reads the screens they
 * launch through nextStarted. It polls with waitFor, which idles the main looper where server
 * replies land. Some tests change backend state directly, either the acts list through reflection
 * or routes through answer. The acts list is restored in a finally block and routes by AppTest's
 * @After, so later tests see the seed data again.
 */
package com.nornelia.gulu;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.UI.Activity.ActDetailActivity;
import com.nornelia.gulu.UI.Activity.JoinedMemberActivity;
import com.nornelia.gulu.UI.Activity.MyActActivity;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.LoginRegister.BindPhoneActivity;
import com.nornelia.gulu.UI.MyCenter.EditPersonalDataActivity;
import com.nornelia.gulu.UI.Order.PostActOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gulu.server.GuluServer;

import static com.nornelia.gulu.ActivityJobsTest.*;
import static org.junit.Assert.*;

@Config(qualifiers = "w360dp-h2400dp")
public class ActivityRulesTest extends AppTest {

    /**
     * Opens the named activity's detail, taps join and builds the order screen from the intent
     * that tap queued, so the tap must have started an activity.
     */
    private static PostActOrderActivity order(String name) {
        ActDetailActivity d = detail(name);
        click(d, R.id.bt_join_act);
        return start(PostActOrderActivity.class, nextStarted());
    }

    // Rule: a recruiting activity that is full can't be joined (toast, nothing opened).
    @Test
    public void fullActivityRefused() {
        login("13800000003");
        ActDetailActivity d = detail("金鸡湖晨泳");
        // The shown limit of 1 makes capacity the reason the join below is refused.
        assertTrue(texts(root(d)).contains("人数上限1"));
        click(d, R.id.bt_join_act);
        assertEquals("活动参与人数已经满", ShadowToast.getTextOfLatestToast());
        // A refused join starts no screen.
        assertNull(nextStarted());
    }

    // Rule: a member can't join the same activity again (the server refuses, no order screen follows).
    @Test
    public void alreadyJoinedRefused() {
        login("13800000002");
        // The count is read before the attempt so the refused join can be shown to leave it
        // unchanged.
        int n = get(1).getCurrentNum();
        PostActOrderActivity p = order(A1);
        // Posting only after this text appears makes sure the order screen's data has loaded.
        waitForText(root(p), "李小红");
        click(p, R.id.bt_post_order);
        waitToast("已参加该活动");
        assertNull(nextStarted());
        assertEquals(n, get(1).getCurrentNum());
    }

    // Joining needs a real name (→ EditPersonalDataActivity, type 2) and a bound phone (→ BindPhoneActivity).
    @Test
    public void joinerNeedsRealNameAndPhone() {
        // The order screen shows this phone number once its data has loaded.
        fresh("13900000902");
        final PostActOrderActivity p = order(A1);
        waitForText(root(p), "13900000902");
        click(p, R.id.bt_post_order);
        Intent i = nextStarted();
        assertEquals(EditPersonalDataActivity.class.getName(), i.getComponent().getClassName());
        // An absent extra falls back to 0, so a missing Type fails here as well as a wrong one.
        assertEquals(2, i.getIntExtra("Type", 0));
        call("GET", "entities.gluser/getSMSCheck", null, WsResponse.class, "PhoneNumber", "");
        // The bind reply is stored as the logged-in user, so the order screen rebuilt below reads
        // this user rather than the first one.
        SharedPreferencesUtils.setUserToShared(app(), call("POST", "entities.gluser/bindThirdParty", null, WsResponse.class,
                "PhoneNumber", "", "LoginType", "-1", "SmsCheck", gulu.server.GuluServer.lastSmsCode("")));
        // Reusing the first screen's intent keeps the same activity while reloading the stored
        // user.
        final PostActOrderActivity q = start(PostActOrderActivity.class, p.getIntent());
        Intent b = waitClick(q);
        assertEquals(BindPhoneActivity.class.getName(), b.getComponent().getClassName());
        // Neither redirect may leave A1 among this user's joined activities.
        assertNull(find("getJoinedList", A1));
    }

    /**
     * Taps repeatedly until a screen starts, because a tap made before the screen's data arrives
     * starts nothing; the one-slot array lets the lambda hand back the intent.
     */
    private static Intent waitClick(final PostActOrderActivity q) {
        final Intent[] i = new Intent[1];
        waitFor(() -> {
            click(q, R.id.bt_post_order);
            return (i[0] = nextStarted()) != null;
        });
        return i[0];
    }

    // The Activities tab opens with one page of 5 when more activities recruit (three more copies on the server here).
    @Test
    @SuppressWarnings("unchecked")
    public void activitiesTabOpensWithOnePage() throws Exception {
        Field f = GuluServer.class.getDeclaredField("acts");
        f.setAccessible(true);
        List<JsonObject> acts = (List<JsonObject>) f.get(server), extra = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            // deepCopy keeps the new activityId from changing the seed entry; ids 900, 901 and 902
            // keep the three copies distinct.
            extra.add(acts.get(2).deepCopy());
            extra.get(k).addProperty("activityId", 900 + k);
        }
        acts.addAll(extra);
        try {
            MainActivity m = tab(1);
            // The list's count includes two non-data rows, so subtracting 2 leaves the loaded
            // activities.
            waitFor(() -> m.findViewById(R.id.lv_activity) != null && ((ListView) m.findViewById(R.id.lv_activity)).getCount() - 2 >= 5);
            long end = System.currentTimeMillis() + 1000;
            // Waiting another second gives a second page time to arrive if one was fetched, so
            // exactly 5 rows proves only one page loaded.
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(5, ((ListView) m.findViewById(R.id.lv_activity)).getCount() - 2);
        } finally {
            // The server lives for the whole JVM, so the copies must go even if the test fails.
            acts.removeAll(extra);
        }
    }

    // A "null" body is an empty list: the Activities tab, both lists of My activities, an activity's members.
    @Test
    public void nullListsAreEmpty() {
        login("13800000001");
        for (String r : new String[]{"getRecruitingList", "getPublishedList", "getJoinedList", "getMemberList"}) {
            // Each list route now answers with a "null" body.
            answer("GET entities.glactivity/" + r, () -> null);
        }
        MainActivity m = tab(1);
        MyActActivity a = start(MyActActivity.class);
        click(a, R.id.bt_my_joined);
        JoinedMemberActivity j = start(JoinedMemberActivity.class, new Intent(app(), JoinedMemberActivity.class).putExtra("ActivityId", 1));
        long end = System.currentTimeMillis() + 1000;
        // No text marks an empty list, so a fixed second is allowed for every reply to arrive.
        waitFor(() -> System.currentTimeMillis() > end);
        List<ListView> lists = new ArrayList<>();
        lists.add(m.findViewById(R.id.lv_activity));
        lists.add(j.findViewById(R.id.lv_act_member));
        // Each fragment of My activities holds its own list.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            lists.add(f.getView().findViewById(R.id.lv_act));
        }
        for (ListView lv : lists) {
            // A count of 2 means nothing beyond the two non-data rows.
            assertEquals(2, lv.getAdapter().getCount());
        }
    }

    // My activities rebuilt (e.g. turned) keeps one list per tab, and the joined tab still lists the joined activities.
    @Test
    public void myActivitiesRebuilt() {
        login("13800000001");
        // The controller is kept so that the same activity can be recreated as on a configuration
        // change.
        ActivityController<MyActActivity> c = Robolectric.buildActivity(MyActActivity.class).setup();
        click(c.get(), R.id.bt_my_joined);
        waitFor(() -> row(root(c.get()), "金鸡湖晨泳") != null);
        c.recreate();
        MyActActivity m = c.get();
        click(m, R.id.bt_my_joined);
        waitFor(() -> row(root(m), "金鸡湖晨泳") != null);
        // After the rebuild the joined tab must still leave A1 out.
        assertNull(row(root(m), A1));
        // Exactly two fragments after recreate means none were added twice.
        assertEquals(2, m.getFragmentManager().getFragments().size());
    }
}
