/*
 * Robolectric tests that walk the successful account flows starting from the Me tab. They cover
 * phone login, QQ sign-in with phone binding, registration, password reset, changing the phone,
 * editing personal data, the head image and logout, feedback, and About. next drains queued
 * started intents, clicks, and returns the intent for the expected class; go then starts that
 * activity. SMS codes are read back from GuluServer, and me restarts MainActivity each time so the
 * Me tab reflects the current login.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.UI.About.AboutActivity;
import com.nornelia.gulu.UI.Activity.MyActActivity;
import com.nornelia.gulu.UI.FeedBack.FeedbackActivity;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.LoginRegister.BindPhoneActivity;
import com.nornelia.gulu.UI.LoginRegister.ForgetPswActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.LoginRegister.UnbindPhoneActivity;
import com.nornelia.gulu.UI.MyCenter.EditPersonalDataActivity;
import com.nornelia.gulu.UI.MyCenter.PersonalDataActivity;
import com.nornelia.gulu.UI.Order.OrderListActivity;
import com.nornelia.gulu.UI.UseTerms.UseTermsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gulu.server.GuluServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * thirdPartyLogin sets these system properties before its QQ click; clearing them after every
     * test keeps them out of the other tests.
     */
    @After
    public void clearSignIn() {
        System.clearProperty("signin.openid");
        System.clearProperty("signin.token");
    }

    /** A gated Me entry opens the login screen; phone and password log in. */
    @Test
    public void logIn() {
        user("13911110016");
        // While logged out, a gated Me entry leads to the login screen.
        LoginRegisterActivity a = go(me(), R.id.rl_pc_info, LoginRegisterActivity.class);
        enter(a, "13911110016", "123456");
        // The login screen finishing is the sign that the login succeeded.
        waitFor(a::isFinishing);
        assertEquals("13911110016", saved().getPhoneNumber());
    }

    /** QQ sign-in not yet bound → bind a phone (bindThirdParty); the next QQ sign-in logs straight in. */
    @Test
    public void thirdPartyLogin() {
        System.setProperty("signin.openid", "testsE-qq-16");
        System.setProperty("signin.token", "tok16");
        LoginRegisterActivity a = go(me(), R.id.rl_my_act, LoginRegisterActivity.class);
        // An openid not yet bound leads from the QQ button to the bind screen.
        BindPhoneActivity b = go(frag(a, 0), R.id.tv_login_qq, BindPhoneActivity.class);
        View r = root(b);
        set(r, R.id.et_phoneNum, "13911110116");
        sms(r, "13911110116");
        r.findViewById(R.id.bt_bind).performClick();
        waitFor(b::isFinishing);
        assertEquals("13911110116", saved().getPhoneNumber());
        // A new login screen leaves no saved user, so the second QQ click has to log in by itself.
        LoginRegisterActivity again = start(LoginRegisterActivity.class);
        assertFalse(SharedPreferencesUtils.isUserSaved(app()));
        // The openid is now bound, so this click logs straight in with no bind screen.
        frag(again, 0).findViewById(R.id.tv_login_qq).performClick();
        waitFor(again::isFinishing);
        assertEquals("13911110116", saved().getPhoneNumber());
    }

    /** Register tab: terms, SMS code, registe, then logged in. */
    @Test
    public void register() {
        LoginRegisterActivity a = go(me(), R.id.rl_my_order, LoginRegisterActivity.class);
        a.findViewById(R.id.ToRegister).performClick();
        // Runs pending main-looper work so fragment 1 exists, because this frag does not wait.
        idle();
        View f = frag(a, 1);
        // The terms link on the register form opens the terms screen, which must show its title.
        assertTrue(texts(root(go(f, R.id.tv_use_terms, UseTermsActivity.class))).contains("使用条款"));
        set(f, R.id.et_phoneNum, "13911110017");
        sms(f, "13911110017");
        set(f, R.id.et_password, "abc123");
        set(f, R.id.et_password_confirm, "abc123");
        f.findViewById(R.id.cb_use_terms).performClick();
        f.findViewById(R.id.bt_registe).performClick();
        waitFor(a::isFinishing);
        assertEquals("13911110017", saved().getPhoneNumber());
    }

    /** Login → forgot password: SMS code, updatePsw; the new password logs in. */
    @Test
    public void forgetPassword() {
        user("13911110018");
        LoginRegisterActivity a = go(me(), R.id.rl_feedback, LoginRegisterActivity.class);
        set(frag(a, 0), R.id.et_phoneNum, "13911110018");
        ForgetPswActivity p = go(frag(a, 0), R.id.tv_forget_psw, ForgetPswActivity.class);
        View r = root(p);
        sms(r, "13911110018");
        set(r, R.id.et_password, "654321");
        set(r, R.id.et_password_confirm, "654321");
        r.findViewById(R.id.bt_confirm).performClick();
        waitFor(p::isFinishing);
        // Back on the same login screen, only the new password is accepted for this check.
        enter(a, "13911110018", "654321");
        waitFor(a::isFinishing);
        assertEquals("13911110018", saved().getPhoneNumber());
    }

    /** Personal data → phone → unbind → bind a new phone with its SMS code. */
    @Test
    public void changePhone() {
        user("13911110019");
        login("13911110019");
        PersonalDataActivity p = go(me(), R.id.rl_pc_info, PersonalDataActivity.class);
        // The phone shown confirms the user data has loaded before navigating on.
        waitForText(root(p), "13911110019");
        UnbindPhoneActivity u = go(root(p), R.id.rl_phone_number, UnbindPhoneActivity.class);
        // Unbinding leads straight to the bind screen for the new phone.
        BindPhoneActivity b = go(root(u), R.id.bt_unbind, BindPhoneActivity.class);
        View r = root(b);
        set(r, R.id.et_phoneNum, "13911110119");
        sms(r, "13911110119");
        r.findViewById(R.id.bt_bind).performClick();
        waitFor(b::isFinishing);
        // The server's user data confirms the new phone, not just the screen.
        assertEquals("13911110119", call("GET", "entities.gluser/getUserData", null, GlUser.class).getPhoneNumber());
    }

    /** Me tab header and entries, logged out then logged in. */
    @Test
    public void meTab() {
        View m = me();
        assertTrue(texts(m).contains("请点击登录"));
        // Each of these four entries is gated and must open login while logged out.
        for (int id : new int[]{R.id.rl_pc_info, R.id.rl_my_act, R.id.rl_my_order, R.id.rl_feedback}) {
            next(m, id, LoginRegisterActivity.class);
        }
        next(m, R.id.rl_use_pro, UseTermsActivity.class);
        next(m, R.id.rl_about, AboutActivity.class);
        user("13911110020");
        login("13911110020");
        // Restarting MainActivity picks up the login, so the header now shows the phone.
        m = me();
        assertTrue(texts(m).contains("13911110020"));
        next(m, R.id.rl_pc_info, PersonalDataActivity.class);
        next(m, R.id.rl_my_act, MyActActivity.class);
        next(m, R.id.rl_my_order, OrderListActivity.class);
        next(m, R.id.rl_feedback, FeedbackActivity.class);
    }

    /** Edit nickname, real name, gender, birthday (updateUserData); personal data reads them back. */
    @Test
    public void editPersonalData() {
        user("13911110021");
        login("13911110021");
        // Built from the intent the Me tab produced, with a controller so pause and resume can
        // make the screen reload.
        ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class,
                next(me(), R.id.rl_pc_info, PersonalDataActivity.class)).setup();
        View r = root(c.get());
        waitForText(r, "13911110021");
        EditPersonalDataActivity e = go(r, R.id.rl_nick_name, EditPersonalDataActivity.class);
        set(root(e), R.id.et_data, "阿东");
        submit(c, e, "阿东");
        e = go(r, R.id.rl_real_name, EditPersonalDataActivity.class);
        set(root(e), R.id.et_data, "李东");
        submit(c, e, "李东");
        e = go(r, R.id.rl_sex, EditPersonalDataActivity.class);
        e.findViewById(R.id.rb_female).performClick();
        submit(c, e, "女");
        e = go(r, R.id.rl_birth_day, EditPersonalDataActivity.class);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is shown as 03.
        d.updateDate(2001, 2, 9);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(e::isFinishing);
        // Pause and resume make the personal data screen show the saved date.
        c.pause().resume();
        waitForText(r, "2001-03-09");
        // Each edited value is matched followed by a newline, as a whole line of the collected
        // text.
        assertTrue(texts(r).contains("阿东\n") && texts(r).contains("李东\n") && texts(r).contains("女\n"));
    }

    /** New head image from the camera (upLoadUserHeadImage), then log out. */
    @Test
    public void headImageAndLogOut() {
        user("13911110121");
        login("13911110121");
        PersonalDataActivity p = go(me(), R.id.rl_pc_info, PersonalDataActivity.class);
        root(p).findViewById(R.id.rl_user_image).performClick();
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_take_photo).performClick();
        // The camera intent is taken from the started-for-result queue so its result can be
        // delivered.
        Intent cam = shadowOf(p).getNextStartedActivityForResult().intent;
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(p).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        // The saved head image becomes non-empty once the upload has finished.
        waitFor(() -> !saved().getHeadImage().isEmpty());
        // The locally saved head image must equal the one the server returns.
        assertEquals(saved().getHeadImage(), call("GET", "entities.gluser/getUserData", null, GlUser.class).getHeadImage());
        // Logging out leads to the login screen and clears the saved user.
        go(root(p), R.id.bt_log_out, LoginRegisterActivity.class);
        assertFalse(SharedPreferencesUtils.isUserSaved(app()));
    }

    /** Me → feedback sends the text (postFeedback). */
    @Test
    public void feedback() {
        user("13911110022");
        login("13911110022");
        FeedbackActivity f = go(me(), R.id.rl_feedback, FeedbackActivity.class);
        set(root(f), R.id.et_feedback, "testsE 场馆太少");
        root(f).findViewById(R.id.bt_submit).performClick();
        waitFor(f::isFinishing);
        // The server must have stored the exact feedback text.
        assertTrue(server.feedbacks().contains("testsE 场馆太少"));
    }

    /** Me → about shows the app name and version. */
    @Test
    public void about() {
        String t = texts(root(go(me(), R.id.rl_about, AboutActivity.class)));
        assertTrue(t, t.contains("咕噜") && t.contains("版本 1.0"));
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View frag(Activity a, int i) {
        // Unlike the rules tests, this does not wait, so callers must idle or otherwise ensure the
        // fragment exists.
        return a.getFragmentManager().getFragments().get(i).getView();
    }

    private static void set(View r, int id, String text) {
        ((EditText) r.findViewById(id)).setText(text);
    }

    private static GlUser saved() {
        return SharedPreferencesUtils.getUserFromShared(app());
    }

    private static void user(String ph) {
        call("GET", "entities.gluser/getRegisteSMSCheck", null, WsResponse.class, "PhoneNumber", ph);
        // Unlike the rules tests, registration must succeed here (200) or the test fails early.
        assertEquals(200, call("POST", "entities.gluser/registe", "{\"phoneNumber\":\"" + ph
                + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}", WsResponse.class, "SmsCheck", GuluServer.lastSmsCode(ph)).getResultcode());
    }

    private static View me() {
        MainActivity m = start(MainActivity.class);
        ((ViewGroup) m.findViewById(R.id.GV_tab)).getChildAt(3).findViewById(R.id.ll_tab).performClick();
        idle();
        return root(m);
    }

    private static Intent next(View r, int id, Class<?> cls) {
        // Drains intents left from earlier clicks so started sees only the one this click
        // produces.
        while (nextStarted() != null) { }
        r.findViewById(id).performClick();
        return started(cls);
    }

    private static <T extends Activity> T go(View r, int id, Class<T> cls) {
        return start(cls, next(r, id, cls));
    }

    private static void sms(View r, String ph) {
        r.findViewById(R.id.bt_get_check).performClick();
        // The 已发送 label shows the code request finished, so the server has a code to read back.
        waitForText(r, "已发送");
        set(r, R.id.et_checkNO, GuluServer.lastSmsCode(ph));
    }

    private static void enter(Activity a, String ph, String pw) {
        set(frag(a, 0), R.id.et_phoneNum, ph);
        set(frag(a, 0), R.id.et_password, pw);
        frag(a, 0).findViewById(R.id.bt_login).performClick();
    }

    /**
     * Submits the edit, waits for it to close, then pauses and resumes the personal data screen
     * until the new value is shown.
     */
    private static void submit(ActivityController<PersonalDataActivity> c, Activity e, String shown) {
        e.findViewById(R.id.rl_right_action).performClick();
        waitFor(e::isFinishing);
        c.pause().resume();
        waitForText(root(c.get()), shown);
    }
}
