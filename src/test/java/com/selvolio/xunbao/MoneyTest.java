/*
 * Drives the wallet, recharge, withdraw and withdraw-record screens against the server that
 * ApiManager reaches, and checks both what the screens show and what the server reports
 * afterwards. Each screen test logs in a fresh user with loginNewUser and seeds a balance, either
 * on the server through recharge or locally through UserManager.setUser. It then clicks and types
 * with the AppTest helpers and waits until the asynchronous reply has landed. The last test feeds
 * failed replies straight into ResponseConverterFactory and a BaseObserver, without any screen.
 */
package com.selvolio.xunbao;

import static com.selvolio.xunbao.CentreTest.fromCentre;
import static com.selvolio.xunbao.CentreTest.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selvolio.xunbao.bean.HttpResult;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import com.selvolio.xunbao.net.retrofit.ResponseConverterFactory;
import com.selvolio.xunbao.ui.activity.RechargeActivity;
import com.selvolio.xunbao.ui.activity.WalletActivity;
import com.selvolio.xunbao.ui.activity.WithdrawActivity;
import com.selvolio.xunbao.ui.activity.WithdrawRecordActivity;
import com.selvolio.xunbao.ui.wedget.WithdrawDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/** Wallet, recharge, withdraw and withdraw records, and how failed replies reach the screens. */
public class MoneyTest extends AppTest {

    /**
     * Reads the balance from the server rather than from the stored user, blocking on the first
     * reply; the server sends money as a two-decimal string, as the later "5.00" and "0.00" show.
     */
    private static String serverBalance(User user) {
        return ApiManager.getInstance().getAccountBalance(user.getId()).blockingFirst().getData().get("money").getAsString();
    }

    /**
     * Used for clicks that go to the network and fail, so the toast arrives later; the last check
     * proves the failure left the screen open instead of finishing it.
     */
    private static void failsWithToast(Activity activity, View button, String expected) {
        // Counted before the click so waitUntil can only pass on a new toast; comparing the text
        // alone could pass on an older toast with the same message.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(expected, toast());
        assertFalse(activity.isFinishing());
    }

    // The wallet shows the server's balance and opens recharge and withdraw.
    @Test
    public void walletShowsBalanceAndOpensRechargeAndWithdraw() {
        User user = loginNewUser();
        // Seeded on the server only, so the 12.5 shown can only come from the wallet's own balance
        // request.
        ApiManager.getInstance().recharge(user.getId(), 12.5).blockingFirst();
        WalletActivity wallet = fromCentre(R.id.ll_wallet, WalletActivity.class);
        // The wallet shows the float form "12.5", not the two-decimal string the server sends.
        waitUntil(() -> "12.5".equals(text(wallet.getWindow().getDecorView(), R.id.tv_money)));
        click(wallet, R.id.ll_recharge);
        next(wallet, RechargeActivity.class);
        click(wallet, R.id.ll_withdraw);
        next(wallet, WithdrawActivity.class);
    }

    // A paid Alipay recharge reaches the server, stores the new balance and returns RESULT_OK.
    @Test
    public void paidRechargeStoresBalanceAndReturnsOk() {
        User user = loginNewUser();
        RechargeActivity activity = start(RechargeActivity.class, new Intent());
        click(activity, R.id.ll_ali);
        type(activity, R.id.et_money, "5");
        // Makes the Alipay task report a paid result; this is static state, so the finally block
        // resets it even when the wait times out, and later tests never see payments succeed.
        PayTask.answerPaidForTest(true);
        try {
            click(activity, R.id.btn_recharge);
            // Finishing is the sign that the whole chain of payment, server recharge and stored
            // balance completed.
            waitUntil(activity::isFinishing);
        } finally {
            PayTask.answerPaidForTest(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both copies must show the 5: the server as a two-decimal string, and the stored user as
        // a float compared with zero tolerance.
        assertEquals("5.00", serverBalance(user));
        assertEquals(5f, UserManager.getInstance(activity).getUser().getMoney(), 0f);
    }

    // Type and amount checks; unpaid Alipay and WeChat Pay without WeChat fail and leave the balance.
    @Test
    public void rechargeChecksAndFailedPayments() {
        User user = loginNewUser();
        RechargeActivity activity = start(RechargeActivity.class, new Intent());
        // Each check is reached only after the previous one passes, which fixes the order: payment
        // type first, then an empty amount, then a zero amount.
        refused(activity, R.id.btn_recharge, "请选择支付方式");
        click(activity, R.id.ll_ali);
        refused(activity, R.id.btn_recharge, "请输入充值金额");
        type(activity, R.id.et_money, "0");
        refused(activity, R.id.btn_recharge, "充值金额必须大于0");
        type(activity, R.id.et_money, "5");
        // The paid answer is at its default here, so the Alipay attempt fails with a toast rather
        // than a refusal before sending.
        failsWithToast(activity, activity.findViewById(R.id.btn_recharge), "支付失败");
        click(activity, R.id.ll_weixin);
        failsWithToast(activity, activity.findViewById(R.id.btn_recharge), "支付失败");
        // Neither failed payment may credit the server, so the fresh user's balance stays zero.
        assertEquals("0.00", serverBalance(user));
    }

    // The checks in their order (an amount that is no number is below the minimum), the confirm dialog,
    // and the server refusing more than its balance.
    @Test
    public void withdrawChecksInOrderAndServerRefusal() {
        User user = loginNewUser();
        // The screen checks the amount against the stored user's money, set to 50 only locally;
        // the server balance stays 0, which is why the server later refuses the confirmed 20.
        user.setMoney(50);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        WithdrawActivity activity = start(WithdrawActivity.class, new Intent());
        refused(activity, R.id.btn_withdraw, "请选择提现方式");
        click(activity, R.id.ll_ali);
        refused(activity, R.id.btn_withdraw, "请输入提现地址");
        type(activity, R.id.et_address, "pay@example.com");
        refused(activity, R.id.btn_withdraw, "请输入提现金额");
        type(activity, R.id.et_money, "60");
        // The balance check comes before the minimum check, so 60 gets the balance message.
        refused(activity, R.id.btn_withdraw, "输入金额超过余额");
        type(activity, R.id.et_money, "5");
        refused(activity, R.id.btn_withdraw, "最低提现10元");
        type(activity, R.id.et_money, ".");
        refused(activity, R.id.btn_withdraw, "最低提现10元");
        type(activity, R.id.et_money, "20");
        click(activity, R.id.btn_withdraw);
        // The confirm dialog is the newest one shown, and it echoes the typed amount as "20", not
        // in two-decimal form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WithdrawDialog && dialog.isShowing());
        assertEquals("20", text(dialog.getWindow().getDecorView(), R.id.tv_money));
        // Confirming sends the request, and the server's own message becomes the toast while the
        // screen stays open.
        failsWithToast(activity, dialog.findViewById(R.id.text_confirm), "balance too low");
    }

    // The reminder with no records; a confirmed withdrawal lowers the server balance and is listed, with no pull.
    @Test
    public void confirmedWithdrawalIsListedInRecords() {
        User user = loginNewUser();
        // This time the server really holds 50, so the confirmed 20 is accepted and leaves 30.
        ApiManager.getInstance().recharge(user.getId(), 50).blockingFirst();
        WalletActivity wallet = fromCentre(R.id.ll_wallet, WalletActivity.class);
        waitUntil(() -> "50.0".equals(text(wallet.getWindow().getDecorView(), R.id.tv_money)));
        click(wallet, R.id.ll_withdraw);
        WithdrawActivity activity = next(wallet, WithdrawActivity.class);
        // Opened before any withdrawal, so the records screen shows the reminder and hides the
        // list.
        shadowOf(activity).clickMenuItem(R.id.menu_record);
        WithdrawRecordActivity empty = next(activity, WithdrawRecordActivity.class);
        waitUntil(() -> empty.findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_view).getVisibility());

        // The withdraw screen is still driven after the records screen was started on top of it;
        // both stay created under Robolectric.
        click(activity, R.id.ll_weixin);
        type(activity, R.id.et_address, "wx-account");
        type(activity, R.id.et_money, "20");
        click(activity, R.id.btn_withdraw);
        // Only the dialog's confirm sends the withdrawal, and finishing the withdraw screen marks
        // success.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("30.00", serverBalance(user));

        // A new records screen is started with the same intent, because the first one already
        // showed its empty result and cannot be pulled, as the last assertion checks.
        WithdrawRecordActivity records = start(WithdrawRecordActivity.class, empty.getIntent());
        RecyclerView list = records.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        // The row shows the amount in two decimals and the account typed as the address.
        assertEquals("20.00", text(list.getChildAt(0), R.id.tv_money));
        assertEquals("wx-account", text(list.getChildAt(0), R.id.tv_address));
        assertEquals(View.GONE, records.findViewById(R.id.tv_remind).getVisibility());
        assertFalse(records.findViewById(R.id.swipe_refresh).isEnabled());
    }

    // Rules: a failed reply's data of another shape is dropped; server and network errors reach onHandleError and the toast.
    @Test
    public void failedRepliesReachOnHandleErrorAndToast() throws IOException {
        // The reply's data is a string although HttpResult<User> is asked for; the converter must
        // keep code and msg and return null data instead of failing to parse. No media type is
        // passed to ResponseBody.create.
        HttpResult<?> failed = (HttpResult<?>) ResponseConverterFactory.create()
                .responseBodyConverter(new TypeToken<HttpResult<User>>() { }.getType(), new Annotation[0], null)
                .convert(ResponseBody.create(null, "{\"code\":401,\"msg\":\"denied\",\"data\":\"text\"}"));
        assertEquals(401, failed.getCode());
        assertEquals("denied", failed.getMsg());
        assertNull(failed.getData());

        List<String> errors = new ArrayList<>();
        // Records each callback as text and still calls the base onHandleError, because the base
        // method is what shows the toast read below.
        BaseObserver<JsonObject> observer = new BaseObserver<JsonObject>() {
            @Override
            protected void onHandleSuccess(JsonObject json) {
                errors.add("success");
            }

            @Override
            protected void onHandleError(int code, String msg) {
                errors.add(code + " " + msg);
                super.onHandleError(code, msg);
            }
        };
        // Id -1 makes the server answer 404 with its message; errors is read with no wait, so the
        // reply is delivered during subscribe here.
        ApiManager.getInstance().getAccountBalance(-1).subscribe(observer);
        assertEquals("404 no such user", errors.get(0));
        assertEquals("no such user", toast());
        // The IOException arrives as code -1 with some message; substring(3) drops the "-1 "
        // prefix, so "-1 msg" yields "msg", which must equal the toast.
        Observable.<HttpResult<JsonObject>>error(new IOException()).subscribe(observer);
        assertTrue(errors.get(1).startsWith("-1 "));
        assertEquals(errors.get(1).substring(3), toast());
    }
}
