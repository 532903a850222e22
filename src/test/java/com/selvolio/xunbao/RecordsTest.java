/*
 * Exercises the personal-centre and records tabs of the main screen, with data placed on the
 * server through ApiManager and the stored user set through UserManager. openTab sets up
 * MainActivity and clicks a child of the tab bar by position, 1 for records and 2 for the centre.
 * It returns the controller so tests can pause, resume and destroy the screen to drive reloads.
 * Records come from boxes opened by two users, so a test can tell its own finds from other users'
 * finds.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.Record;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.ui.activity.CertificationInfoActivity;
import com.selvolio.xunbao.ui.activity.FeedbackActivity;
import com.selvolio.xunbao.ui.activity.HelpActivity;
import com.selvolio.xunbao.ui.activity.LoginActivity;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.SettingActivity;
import com.selvolio.xunbao.ui.activity.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

public class RecordsTest extends AppTest {

    /**
     * Tabs are taken by position, so reordering the tab bar changes which screen each index opens.
     */
    private static ActivityController<MainActivity> openTab(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ((ViewGroup) controller.get().findViewById(R.id.tab_bar)).getChildAt(tab).performClick();
        return controller;
    }

    // Name, coloured balance, default avatar, the seven entries of the personal centre; a balance
    // that comes after the screen has closed.
    @Test
    public void personalCentreShowsUserAndOpensItsEntries() {
        User user = loginNewUser();
        // The balance is only on the server, so the stored 12.5 checked below proves the screen
        // wrote the fetched balance back into the stored user.
        ApiManager.getInstance().recharge(user.getId(), 12.5).blockingFirst();
        user.setNickname("Hunter");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        ActivityController<MainActivity> controller = openTab(2);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.text_money).equals("账户余额:12.5"));
        assertEquals("Hunter", text(root, R.id.text_name));
        Spanned money = (Spanned) ((TextView) root.findViewById(R.id.text_money)).getText();
        // The span starts at 5, the length of the label with its colon, and runs to the end, so
        // only the amount is coloured.
        ForegroundColorSpan span = money.getSpans(0, money.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), span.getForegroundColor());
        assertEquals(5, money.getSpanStart(span));
        assertEquals(money.length(), money.getSpanEnd(span));
        assertEquals(12.5f, UserManager.getInstance(activity).getUser().getMoney(), 0);
        ImageView avatar = root.findViewById(R.id.img_avatar);
        // No head image is set, so the default avatar resource is shown.
        assertEquals(R.drawable.icon_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Parallel arrays: entry i must open screens[i].
        int[] entries = {R.id.ll_wallet, R.id.img_avatar, R.id.linear_my_certification_info, R.id.tv_feedback,
                R.id.linear_service_or_help, R.id.ll_game_rules, R.id.ll_game_introduction};
        Class<?>[] screens = {WalletActivity.class, SettingActivity.class, CertificationInfoActivity.class,
                FeedbackActivity.class, HelpActivity.class, HelpActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(activity, entries[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // max(i - 4, -1) is -1 for the first four entries, whose intents carry no type, and 0,
            // 1, 2 for the three help entries.
            assertEquals(Math.max(i - 4, -1), intent.getIntExtra("type", -1));
        }

        // The stand-in answers inside synchronized (server), so the balance asked for on resume waits. What a
        // callback throws goes to RxJava's error handler, which on a phone ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // Errors are collected here instead of reaching the default handler, and the finally block
        // resets the plugins so later tests keep the default.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // While the lock is held the balance reply cannot arrive, so the request made on
            // resume is still pending when the screen is destroyed.
            synchronized (server) {
                controller.pause().resume();
                controller.pause().stop().destroy();
            }
            // Once the lock is released, idling lets the late reply reach the destroyed screen.
            idleFor(1000);
        } finally {
            RxJavaPlugins.reset();
        }
        // Comparing the printed list puts any crash into the failure message.
        assertEquals("[]", crashes.toString());
    }

    // After signing out elsewhere the centre shows the app name and its entries ask for a login.
    @Test
    public void signedOutCentreShowsAppNameAndAsksForLogin() {
        loginNewUser();
        ActivityController<MainActivity> controller = openTab(2);
        View root = controller.get().getWindow().getDecorView();
        // Waits for the first balance so that the reply cannot race the logout below.
        waitUntil(() -> text(root, R.id.text_money).startsWith("账户余额:"));
        UserManager.getInstance(controller.get()).logout();
        // The logout happens behind the screen, and only the resume makes it reread the stored
        // user.
        controller.pause().resume();
        assertEquals(controller.get().getString(R.string.app_name), text(root, R.id.text_name));
        // Signed out, the label shows with no colon and no amount.
        assertEquals("账户余额", text(root, R.id.text_money));
        click(controller.get(), R.id.ll_wallet);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    // Own finds with the walk and minutes, others' finds capped at five, built by the server; pulls list them once.
    @Test
    public void recordsShowOwnFindsAndAtMostFiveOthers() {
        ApiManager api = ApiManager.getInstance();
        User other = loginNewUser();
        // At least six boxes are gathered from both calls, because the loop below opens six.
        List<BoxLocation> boxes = api.getBoxLocations(30, 120, "" + other.getId()).blockingFirst().getData();
        boxes.addAll(api.turnOnBox(30, 120).blockingFirst().getData());
        // Six free finds by another user exceed the cap of five shown in a row.
        for (int i = 0; i < 6; i++) {
            api.openBox(boxes.get(i).getId(), other.getId(), 30, 120, 0, 30, 10, 0).blockingFirst();
        }
        User me = loginNewUser();
        // Recharged 5 so that the paid open costing 2 can be afforded.
        api.recharge(me.getId(), 5).blockingFirst();
        boxes = api.getBoxLocations(31, 121, "" + me.getId()).blockingFirst().getData();
        // Runtimes 90 and 150 show below as 2 and 3 minutes, so 1.5 and 2.5 minutes go up to the
        // next whole minute; amp shows as the distance walked.
        String free = api.openBox(boxes.get(0).getId(), me.getId(), 31, 121, 0, 90, 120, 0).blockingFirst().getData().getPrice();
        String paid = api.openBox(boxes.get(1).getId(), me.getId(), 31, 121, 1, 150, 200, 2).blockingFirst().getData().getPrice();

        MainActivity activity = openTab(1).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // Two pulls must not append rows, and the adapter still holds one item afterwards.
        for (int pull = 0; pull < 2; pull++) {
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
        }
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_remind).getVisibility());
        assertEquals(LocalDate.now().toString(), text(row, R.id.text_date));
        // The prizes are added with BigDecimal so the expected text has their exact decimal sum
        // with no float rounding.
        assertEquals("总金额" + new BigDecimal(free).add(new BigDecimal(paid)) + "元(共1付费宝箱)", text(row, R.id.text_total_money));
        ViewGroup mine = row.findViewById(R.id.linear_my_record);
        assertEquals(2, mine.getChildCount());
        assertEquals("免费开奖   赢取" + free + "元红包", text(mine.getChildAt(0), R.id.text_type));
        assertEquals("步行120.0m|耗时2分钟", text(mine.getChildAt(0), R.id.text_distance));
        assertEquals("2.00元开奖   赢取" + paid + "元红包", text(mine.getChildAt(1), R.id.text_type));
        assertEquals("步行200.0m|耗时3分钟", text(mine.getChildAt(1), R.id.text_distance));
        ViewGroup others = row.findViewById(R.id.linear_others_record);
        assertEquals(5, others.getChildCount());
        assertEquals("获奖者", text(others.getChildAt(4), R.id.text_prize).substring(0, 3));
        // Others' finds are built but start hidden.
        assertEquals(View.GONE, others.getVisibility());

        // The first row's view, recycled for the second, shows others' finds again.
        List<Record> records = ReflectionHelpers.getField(activity.getCurrentFragment(), "dataList");
        // dataList is the fragment's own list, so adding to it changes what the adapter binds
        // without a reload.
        records.add(records.get(0));
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(View.VISIBLE, others.getVisibility());
    }

    // A hunter without finds sees the reminder.
    @Test
    public void recordsRemindWhenEmpty() {
        loginNewUser();
        MainActivity activity = openTab(1).get();
        waitUntil(() -> activity.findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
        // With the reminder shown, the list has no children.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
    }
}
