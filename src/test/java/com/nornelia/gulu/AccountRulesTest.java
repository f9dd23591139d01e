/*
 * Robolectric tests that drive the account screens against the test server and check that bad
 * input is refused with the expected toast and changes nothing. The screens covered are login,
 * register, forgotten password, phone binding, feedback, unbind and personal data. Further tests
 * check that screens rebuilt or destroyed mid-flow still behave. Most steps go through refuse,
 * which fills fields, clicks and waits for a given toast. user and login set up accounts directly
 * over HTTP, and wrong derives an SMS code that always differs from the last one sent. start, app,
 * waitFor, texts, call, post, answer and server are inherited from AppTest.
 */
package com.nornelia.gulu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.UI.FeedBack.FeedbackActivity;
import com.nornelia.gulu.UI.LoginRegister.BindPhoneActivity;
import com.nornelia.gulu.UI.LoginRegister.ForgetPswActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.LoginRegister.UnbindPhoneActivity;
import com.nornelia.gulu.UI.MyCenter.PersonalDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gulu.server.GuluServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountRulesTest extends AppTest {
    /**
     * Sent unchanged as the password field by login and user.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    /** Login form: empty or malformed phone, empty password, wrong password, unknown user are refused. */
    @Test
    public void loginRefused() {
        LoginRegisterActivity a = start(LoginRegisterActivity.class);
        View f = frag(a, 0);
        int b = R.id.bt_login, ph = R.id.et_phoneNum, pw = R.id.et_password;
        // Fields set by refuse stay filled across later calls, so the next checks change only the
        // phone and keep this password.
        refuse(f, b, "手机号码不能为空", ph, "", pw, "123456");
        // Both numbers must be rejected: this one has eleven digits but starts with 12, and the
        // next has only ten digits.
        refuse(f, b, "手机号码不合法", ph, "12911111500");
        refuse(f, b, "手机号码不合法", ph, "1391111150");
        refuse(f, b, "密码不能为空", ph, "13800000001", pw, "");
        // Keeps the valid seeded phone from the previous call, so only the password is wrong.
        refuse(f, b, "登录失败,密码错误", pw, "123457");
        refuse(f, b, "登录失败,用户不存在", ph, "19911111501", pw, "123456");
        // A refused login must leave the screen open and no user in preferences.
        assertFalse(a.isFinishing() || SharedPreferencesUtils.isUserSaved(app()));
    }

    /** Register form: terms, phone, empty code, password match and length; existing phone and a wrong SMS code refused. */
    @Test
    public void registerRefused() {
        LoginRegisterActivity a = start(LoginRegisterActivity.class);
        a.findViewById(R.id.ToRegister).performClick();
        // Index 1 is the register form, which exists only after the tab switch; frag waits for it.
        View f = frag(a, 1);
        int get = R.id.bt_get_check, reg = R.id.bt_registe, ph = R.id.et_phoneNum, code = R.id.et_checkNO;
        int pw = R.id.et_password, pw2 = R.id.et_password_confirm;
        refuse(f, get, "手机号码不能为空");
        refuse(f, get, "手机号码不合法", ph, "1391111151");
        // An already registered phone is refused when the code is requested, before any form
        // submit.
        refuse(f, get, "用户已存在", ph, "13800000001");
        // The terms checkbox is still unchecked, so this refusal comes before the code and
        // password checks.
        refuse(f, reg, "注册需要阅读并同意咕噜使用协议", ph, "13911111510");
        f.findViewById(R.id.cb_use_terms).performClick();
        refuse(f, reg, "验证码不能为空", pw, "123456", pw2, "123456");
        refuse(f, reg, "密码不一致", code, "1", pw2, "123465");
        refuse(f, reg, "密码长度不得小于6位", pw, "12345", pw2, "12345");
        // refuse doubles as a wait for the success toast; a real code must be sent so wrong has
        // something to differ from.
        refuse(f, get, "验证码发送成功");
        // The passwords are valid and match, so only the SMS code can cause this refusal.
        refuse(f, reg, "注册失败,验证码错误", code, wrong("13911111510"), pw, "123456", pw2, "123456");
        // Login for the phone still gets 404, so the refused registration created no account.
        assertEquals(404, login("13911111510", MD5_123456));
        assertFalse(a.isFinishing());
    }

    /** Forgotten password: malformed phone, unknown user and a wrong SMS code refused; the old password still works. */
    @Test
    public void forgetPasswordRefused() {
        // The account is registered over HTTP so the reset has an existing user to work on.
        user("13911111520");
        View f = root(start(ForgetPswActivity.class));
        int get = R.id.bt_get_check, ok = R.id.bt_confirm, ph = R.id.et_phoneNum, code = R.id.et_checkNO;
        int pw = R.id.et_password, pw2 = R.id.et_password_confirm;
        refuse(f, ok, "手机号码不合法", ph, "1291111152");
        // An unknown phone is refused at the code request.
        refuse(f, get, "用户不存在", ph, "13911111529");
        refuse(f, ok, "验证码不能为空", ph, "13911111520");
        refuse(f, ok, "密码不一致", code, "1", pw, "654321", pw2, "654320");
        refuse(f, get, "验证码发送成功");
        refuse(f, ok, "找回失败,验证码错误", code, wrong("13911111520"), pw2, "654321");
        // The old password still returns 200, so the refused reset left the account unchanged.
        assertEquals(200, login("13911111520", MD5_123456));
    }

    /** Binding a phone: empty code and a wrong SMS code refused; empty feedback refused. */
    @Test
    public void bindAndFeedbackRefused() {
        BindPhoneActivity b = start(BindPhoneActivity.class);
        View f = root(b);
        refuse(f, R.id.bt_bind, "验证码不能为空", R.id.et_phoneNum, "13911111530");
        refuse(f, R.id.bt_get_check, "验证码发送成功");
        // The code is typed while the phone from the earlier call is kept.
        refuse(f, R.id.bt_bind, "验证码错误", R.id.et_checkNO, wrong("13911111530"));
        // A refused bind must not finish the screen or save a user.
        assertFalse(b.isFinishing() || SharedPreferencesUtils.isUserSaved(app()));
        user("13911111531");
        login("13911111531");
        FeedbackActivity fb = start(FeedbackActivity.class);
        // The server-side feedback count is taken before the submit and compared after it.
        int n = server.feedbacks().size();
        // Whitespace-only text counts as empty and must not reach the server.
        refuse(root(fb), R.id.bt_submit, "请输入反馈内容", R.id.et_feedback, "   ");
        assertEquals(n, server.feedbacks().size());
    }

    /** The unbind screen's 获取验证码 sends a code to the bound phone it shows. */
    @Test
    public void unbindScreenSendsCode() {
        user("13911111540");
        login("13911111540");
        // The unbind screen takes the phone to show from the PhoneNumber extra.
        View u = root(start(UnbindPhoneActivity.class, new Intent().putExtra("PhoneNumber", "13911111540")));
        refuse(u, R.id.bt_get_check, "验证码发送成功");
        // After a successful send the button label changes to mark the code as sent.
        assertEquals("已发送", ((Button) u.findViewById(R.id.bt_get_check)).getText().toString());
    }

    /** A user without a head image keeps the default head: the picture host has nothing at the bare root. */
    @Test
    public void noHeadImageShowsDefaultHead() {
        user("13911111541");
        login("13911111541");
        PersonalDataActivity p = start(PersonalDataActivity.class);
        // Waits until the user data has loaded before checking the head view.
        waitFor(() -> texts(root(p)).contains("13911111541"));
        ImageView head = p.findViewById(R.id.iv_userImage);
        // waitFor on a fixed deadline just lets background work run for two seconds, so an image
        // load has time to replace the drawable.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        // The drawable must still be the one created from the default head resource.
        assertEquals(R.drawable.pc_image_, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** The login screen rebuilt (e.g. turned) on the register tab: one form of each, and the login form shown. */
    @Test
    public void loginScreenRebuilt() {
        ActivityController<LoginRegisterActivity> c = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        c.get().findViewById(R.id.ToRegister).performClick();
        // Waiting for the register fragment ensures the recreate happens with it in place.
        frag(c.get(), 1);
        c.recreate();
        LoginRegisterActivity a = c.get();
        // After recreate there are exactly two fragments, so the restored forms are not added a
        // second time.
        assertEquals(2, a.getFragmentManager().getFragments().size());
        assertTrue(a.findViewById(R.id.bt_login).isShown());
        assertFalse(a.findViewById(R.id.bt_registe).isShown());
    }

    /** Registered, then the screen left before the login reply came: no crash when it comes. */
    @Test
    public void registerLeftBeforeLogin() {
        JsonObject ok = new JsonObject();
        ok.addProperty("resultcode", 200);
        // Replaces the server's login reply with one that arrives after 500 ms and carries only
        // resultcode 200.
        answer("POST entities.gluser/login", () -> {
            Thread.sleep(500);
            return ok;
        });
        ActivityController<LoginRegisterActivity> c = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        c.get().findViewById(R.id.ToRegister).performClick();
        View f = frag(c.get(), 1);
        refuse(f, R.id.bt_get_check, "验证码发送成功", R.id.et_phoneNum, "13911111542");
        f.findViewById(R.id.cb_use_terms).performClick();
        refuse(f, R.id.bt_registe, "注册成功", R.id.et_checkNO, GuluServer.lastSmsCode("13911111542"),
                R.id.et_password, "123456", R.id.et_password_confirm, "123456");
        // The screen is destroyed while the delayed login reply is still pending.
        c.pause().stop().destroy();
        // Waiting 1.5 s lets the 500 ms reply arrive after destroy.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // A reply that arrives after the screen is gone must not save the user.
        assertFalse(SharedPreferencesUtils.isUserSaved(app()));
    }

    /** Personal data rebuilt while the camera was in front: the photo still becomes the head image. */
    @Test
    public void headImageAfterRebuild() {
        user("13911111543");
        login("13911111543");
        ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        c.get().findViewById(R.id.rl_user_image).performClick();
        // The photo choice sits in a popup window, reached through the application shadow.
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_take_photo).performClick();
        // The camera intent is captured before recreate so its result can be delivered to the new
        // instance.
        Intent cam = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate();
        // The camera result carries a 40 by 30 bitmap under the "data" extra.
        shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Waits until the saved user has a non-empty head image, which shows the upload went
        // through on the rebuilt screen.
        waitFor(() -> !SharedPreferencesUtils.getUserFromShared(app()).getHeadImage().isEmpty());
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View frag(Activity a, int i) {
        // Fragments can appear after setup returns, so this waits until index i exists.
        waitFor(() -> a.getFragmentManager().getFragments().size() > i);
        return a.getFragmentManager().getFragments().get(i).getView();
    }

    /**
     * fields holds id and text pairs; an odd count would index past the end. The toast is reset
     * before the click so an earlier identical toast cannot satisfy the wait.
     */
    private static void refuse(View r, int button, String toast, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) r.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        ShadowToast.reset();
        r.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String wrong(String ph) {
        String c = GuluServer.lastSmsCode(ph);
        // Returns 111111 when the last code is 000000 and 000000 otherwise, so the result never
        // matches the real code.
        return c.equals("000000") ? "111111" : "000000";
    }

    private static int login(String ph, String md5) {
        // Posts the phone and the given string as the password field and returns only the result
        // code.
        return post("entities.gluser/login", "{\"phoneNumber\":\"" + ph + "\",\"password\":\"" + md5 + "\"}", WsResponse.class).getResultcode();
    }

    private static void user(String ph) {
        // Requests a code, then registers using the code the test server recorded; the result is
        // not checked here.
        call("GET", "entities.gluser/getRegisteSMSCheck", null, WsResponse.class, "PhoneNumber", ph);
        call("POST", "entities.gluser/registe", "{\"phoneNumber\":\"" + ph + "\",\"password\":\"" + MD5_123456 + "\"}",
                WsResponse.class, "SmsCheck", GuluServer.lastSmsCode(ph));
    }
}
