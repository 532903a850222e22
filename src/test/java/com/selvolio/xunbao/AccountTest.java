/*
 * Robolectric tests that drive the account screens end to end against the test server: account,
 * WeChat and QQ login, registration, password reset, the login gate on the main tabs and
 * UserManager.checkLogin. registeredLoggedOut leaves an account that exists on the server while
 * nothing is stored locally, so a test starts logged out with known credentials. Many checks wait
 * on network results with waitUntil. failedCodeRequestsAndClosedCountdown is shared by the
 * register and forgotten-password tests.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.ui.activity.ForgetPassActivity;
import com.selvolio.xunbao.ui.activity.LoginActivity;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.RegisterActivity;
import com.selvolio.xunbao.ui.activity.SetUserInfoActivity;
import com.selvolio.xunbao.ui.fragment.PersonalCenterFragment;
import com.selvolio.xunbao.ui.fragment.RecordFragment;
import com.selvolio.xunbao.ui.fragment.TreasureHuntFragment;
import com.selvolio.xunbao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class AccountTest extends AppTest {

    private static UserManager users() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Afterwards the account exists on the server but UserManager holds nobody, so a login starts
     * from scratch.
     */
    private static User registeredLoggedOut() {
        User user = loginNewUser();
        users().logout();
        return user;
    }

    private static LoginActivity login() {
        return start(LoginActivity.class, new Intent());
    }

    // Tabs 1 and 2 need a login, daily box counter reset on a new day only, Back twice exits.
    @Test
    public void mainTabsAskForLoginAndBackTwiceExits() {
        SharedPreferences boxes = RuntimeEnvironment.getApplication().getSharedPreferences("user_manager", Context.MODE_PRIVATE);
        // A counter of 3 stamped two days ago must be reset when MainActivity starts.
        boxes.edit().putInt("box_count", 3).putLong("box_time", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS).commit();
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(0, boxes.getInt("box_count", -1));
        // The stamp is renewed to the current time, within the last minute.
        assertTrue(users().getBoxTime() > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS);
        boxes.edit().putInt("box_count", 3).commit();
        // A second reset on the same day leaves the counter alone, so 3 stays.
        main.resetDailyCounter();
        assertEquals(3, boxes.getInt("box_count", -1));
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        // While logged out, tabs 1 and 2 each start LoginActivity, and the treasure hunt page
        // stays shown.
        for (int i = 1; i <= 2; i++) {
            tabs.getChildAt(i).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.getCurrentFragment() instanceof TreasureHuntFragment);
        }
        // After a login the same tabs switch the fragment.
        loginNewUser();
        tabs.getChildAt(1).performClick();
        assertTrue(main.getCurrentFragment() instanceof RecordFragment);
        tabs.getChildAt(2).performClick();
        assertTrue(main.getCurrentFragment() instanceof PersonalCenterFragment);

        // The first Back only shows the hint toast; a second Back right after it finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Empty fields, wrong password (server message, stays), good login stores the user and closes.
    @Test
    public void accountLogin() {
        User user = registeredLoggedOut();
        LoginActivity login = login();
        // The checks run in field order, so an empty account is reported before the password.
        click(login, R.id.btn_login);
        assertEquals("请输入账号", toast());
        type(login, R.id.et_account, user.getMobile());
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        // One character longer than the real password, so the server refuses it and its message is
        // shown as the toast.
        type(login, R.id.et_pass, "abc1234567");
        click(login, R.id.btn_login);
        waitUntil(() -> "wrong mobile or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(users().getUser());
        // The password the account was created with; the login closes the screen and stores the
        // same user id.
        type(login, R.id.et_pass, "abc123456");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(user.getId(), users().getUserId());
    }

    // No WeChat app ends the wait; the SDK's auth reply logs in through the server and closes the login.
    @Test
    public void wechatLogin() {
        LoginActivity login = login();
        // No WeChat app is present, so the login request fails at once, the loading dialog closes
        // and the screen keeps waiting.
        click(login, R.id.iv_weixin);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        // The entry screen is started directly and given an auth reply as WeChat would send it; a
        // new code on each run keeps the server account new.
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code" + newPhone();
        entry.onResp(resp);
        waitUntil(login::isFinishing);
        assertTrue(entry.isFinishing());
        // Asking the server again with the same code must give the id that was stored.
        assertEquals(ApiManager.getInstance().wechatLogin(resp.code).blockingFirst().getData().getId(), users().getUserId());
    }

    // The QQ login result goes through Tencent to the server; the user is stored and the screen closes.
    @Test
    public void qqLogin() {
        LoginActivity login = login();
        String openid = "open" + newPhone();
        // Tencent's login answer carries the openid, token and lifetime as JSON under
        // KEY_RESPONSE.
        Intent data = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"openid\":\"" + openid + "\",\"access_token\":\"tok\",\"expires_in\":\"7776000\"}");
        shadowOf(login).callOnActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, data);
        waitUntil(login::isFinishing);
        // Only the openid is passed again, and the id it gives must match the stored user.
        assertEquals(ApiManager.getInstance().qqLogin("", "", "", "", "", openid).blockingFirst().getData().getId(),
                users().getUserId());
    }

    // Register with the SMS code after the countdown starts; SetUserInfoActivity opens and the login closes.
    @Test
    public void register() {
        LoginActivity login = login();
        click(login, R.id.tv_register);
        // The register link starts RegisterActivity for a result with request code 1.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        RegisterActivity register = start(RegisterActivity.class, forResult.intent);
        String phone = newPhone();
        type(register, R.id.et_phone, phone);
        click(register, R.id.tv_code);
        // The 60-second label shows that the code was requested and the countdown started.
        waitUntil(() -> text(register.getWindow().getDecorView(), R.id.tv_code).equals("60s重新发送"));
        // The code the server recorded for this phone.
        type(register, R.id.et_code, server.lastSmsCode(phone));
        type(register, R.id.et_pass, "abc123456");
        click(register, R.id.btn_register);
        waitUntil(register::isFinishing);
        assertEquals(phone, users().getUser().getMobile());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(SetUserInfoActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Handing RESULT_OK back to the login screen closes it as well.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** A refused or lost code request shows why once and unlocks the button; a countdown stops with its screen. */
    private static void failedCodeRequestsAndClosedCountdown(Class<? extends Activity> screen) throws IOException {
        // Built through a controller so that the screen's lifecycle can be ended further down.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent()).setup();
        Activity activity = controller.get();
        type(activity, R.id.et_phone, newPhone());
        // Each pair is a server answer and the toast it must produce: an error body shows its msg,
        // and no answer shows the network failure text.
        String[][] failures = {{"{\"code\":500,\"msg\":\"sms gateway down\"}", "sms gateway down"}, {null, "网络连接失败，请稍后重试"}};
        for (String[] failure : failures) {
            withServerAnswering(failure[0], () -> {
                int shown = ShadowToast.shownToastCount();
                click(activity, R.id.tv_code);
                // The code button is locked while the request runs.
                assertFalse(activity.findViewById(R.id.tv_code).isClickable());
                waitUntil(() -> ShadowToast.shownToastCount() > shown && activity.findViewById(R.id.tv_code).isClickable());
                // The extra wait makes sure no second toast follows the first.
                idleFor(500);
                assertEquals(failure[1], toast());
                assertEquals(shown + 1, ShadowToast.shownToastCount());
            });
        }
        click(activity, R.id.tv_code);
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_code).equals("60s重新发送"));
        // Once the screen is destroyed the countdown must stop, so after 1.5 s the label still
        // reads 60s.
        controller.pause().stop().destroy();
        idleFor(1500);
        assertEquals("60s重新发送", text(root, R.id.tv_code));
    }

    // Phone and password rules on the register screen, in their order; a good form reaches the server;
    // failed code requests and a closed countdown.
    @Test
    public void registerChecks() throws IOException {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        click(register, R.id.tv_code);
        assertEquals("请输入手机号", toast());
        // Second digit 2, ten digits, twelve digits and a letter; none of them may trigger an SMS.
        for (String bad : new String[]{"12812345678", "1391234567", "139123456789", "139a2345678"}) {
            type(register, R.id.et_phone, bad);
            click(register, R.id.tv_code);
            assertEquals(bad, "手机号格式错误", toast());
            assertNull(server.lastSmsCode(bad));
        }
        // The last bad phone is still in the field, so submitting fails on its format before any
        // other field is checked.
        click(register, R.id.btn_register);
        assertEquals("手机号格式错误", toast());
        type(register, R.id.et_phone, newPhone());
        click(register, R.id.btn_register);
        assertEquals("请输入验证码", toast());
        // Any non-empty code passes the local check; only the server judges it.
        type(register, R.id.et_code, "000000x");
        click(register, R.id.btn_register);
        assertEquals("请输入密码", toast());
        // Eight characters, letters only, digits only and an underscore: each breaks one part of
        // the rule.
        for (String bad : new String[]{"abcd1234", "abcdefghij", "123456789", "abc_12345"}) {
            type(register, R.id.et_pass, bad);
            click(register, R.id.btn_register);
            assertEquals(bad, "密码要求大于8位的数字和字母组合", toast());
        }
        // Nine letters and digits pass locally, so the request reaches the server, which rejects
        // the code and stores no user.
        type(register, R.id.et_pass, "abcd12345");
        click(register, R.id.btn_register);
        waitUntil(() -> "wrong verification code".equals(toast()));
        assertNull(users().getUser());
        failedCodeRequestsAndClosedCountdown(RegisterActivity.class);
    }

    // Forgotten password checks, failed code requests, SMS code, reset; the new password then logs in.
    @Test
    public void forgottenPassword() throws IOException {
        // Runs first, before any account exists for this test.
        failedCodeRequestsAndClosedCountdown(ForgetPassActivity.class);
        User user = registeredLoggedOut();
        LoginActivity login = login();
        click(login, R.id.tv_forget_pass);
        ForgetPassActivity forget = next(login, ForgetPassActivity.class);
        // The submit button keeps the register screen's id here; its checks come in the order
        // phone, code, password, repeat.
        click(forget, R.id.btn_register);
        assertEquals("请输入手机号", toast());
        type(forget, R.id.et_phone, "1391234");
        click(forget, R.id.btn_register);
        assertEquals("手机号格式错误", toast());
        type(forget, R.id.et_phone, user.getMobile());
        click(forget, R.id.tv_code);
        waitUntil(() -> text(forget.getWindow().getDecorView(), R.id.tv_code).equals("60s重新发送"));
        // The code was requested but not typed, so the code check fires.
        click(forget, R.id.btn_register);
        assertEquals("请输入验证码", toast());
        type(forget, R.id.et_code, server.lastSmsCode(user.getMobile()));
        click(forget, R.id.btn_register);
        assertEquals("请输入密码", toast());
        type(forget, R.id.et_pass, "newpass12");
        // Differs in the last digit, which brings the mismatch toast.
        type(forget, R.id.et_pass_again, "newpass13");
        click(forget, R.id.btn_register);
        assertEquals("密码不一致", toast());
        type(forget, R.id.et_pass_again, "newpass12");
        click(forget, R.id.btn_register);
        waitUntil(forget::isFinishing);

        // The reset password now logs in as the same user.
        type(login, R.id.et_account, user.getMobile());
        type(login, R.id.et_pass, "newpass12");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(user.getId(), users().getUserId());
    }

    // UserManager.checkLogin: opens the login only when asked and nobody is logged in.
    @Test
    public void checkLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nobody logged in and no request to ask, it returns false and starts nothing.
        assertFalse(UserManager.checkLogin(activity, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Asking opens LoginActivity, but the result is still false.
        assertFalse(UserManager.checkLogin(activity, true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        loginNewUser();
        // With a user stored it returns true and opens no screen.
        assertTrue(UserManager.checkLogin(activity, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
