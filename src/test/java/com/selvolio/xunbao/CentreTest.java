/*
 * Tests the personal centre's certification and help entries, plus two screens that are checked
 * only for their layouts. centre starts MainActivity and opens the tab at index 2. fromCentre
 * clicks an entry there and follows the activity it starts. refused clicks a button and checks its
 * toast while the screen stays open. The help test fetches the page the WebView was told to load
 * over HTTP, strips the tags, and compares the text with the help entry in the backend's bundled
 * data file.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selvolio.xunbao.bean.CertificationInfo;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.ui.activity.CertificationInfoActivity;
import com.selvolio.xunbao.ui.activity.HelpActivity;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.ShippingAddressActivity;
import com.selvolio.xunbao.ui.fragment.PostOrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The personal centre's certification and help entries, and the two screens that only show their layouts. */
public class CentreTest extends AppTest {

    static MainActivity centre() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        return main;
    }

    static <T extends Activity> T fromCentre(int id, Class<T> type) {
        MainActivity main = centre();
        click(main, id);
        return next(main, type);
    }

    static void refused(Activity activity, int id, String expected) {
        click(activity, id);
        assertEquals(expected, toast());
        // A refused submit must show the expected message and also leave the activity open.
        assertFalse(activity.isFinishing());
    }

    // Empty load, the checks in order, submit as type 1, stored user, reopened locked with the saved values.
    @Test
    public void certificationChecksSubmitsAndShowsPendingState() {
        // A logged-in user is needed because the stored certification is read back later by this
        // user's id.
        User user = loginNewUser();
        CertificationInfoActivity activity = fromCentre(R.id.linear_my_certification_info, CertificationInfoActivity.class);
        // The intent is kept so the screen can be reopened later with the same extras.
        Intent intent = activity.getIntent();
        // Waits until submit has a click listener before checking the fields or clicking anything.
        waitUntil(() -> activity.findViewById(R.id.btn_submit).hasOnClickListeners());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.edit_name));
        // The checks run in a fixed order: name, ID number, empty mobile, then invalid mobile.
        // Each step fills only the field just refused, so each toast shows that the next check was
        // reached.
        refused(activity, R.id.btn_submit, "姓名不能为空");
        type(activity, R.id.edit_name, "张三");
        refused(activity, R.id.btn_submit, "身份证号不能为空");
        type(activity, R.id.edit_id, "110101199001011234");
        refused(activity, R.id.btn_submit, "手机号不能为空");
        type(activity, R.id.edit_mobile, "12345");
        refused(activity, R.id.btn_submit, "手机号无效");
        // A fresh number from newPhone passes the validity check that 12345 failed.
        String mobile = newPhone();
        type(activity, R.id.edit_mobile, mobile);
        click(activity, R.id.btn_submit);
        // Finishing marks a successful submit. The checks below then read the server and the local
        // user store.
        waitUntil(activity::isFinishing);

        CertificationInfo stored = ApiManager.getInstance().getCertInfo(user.getId()).blockingFirst().getData();
        assertEquals(1, stored.getType());
        assertEquals("110101199001011234", stored.getCard());
        User saved = UserManager.getInstance(activity).getUser();
        assertEquals("张三", saved.getName());
        assertEquals(mobile, saved.getMobile());

        // Reopened with the saved intent, the screen must show the submitted values locked: the
        // fields are not focusable and submit has no listener.
        CertificationInfoActivity again = start(CertificationInfoActivity.class, intent);
        waitUntil(() -> "认证中".equals(text(again.getWindow().getDecorView(), R.id.btn_submit)));
        View root = again.getWindow().getDecorView();
        assertEquals("张三", text(root, R.id.edit_name));
        assertEquals(mobile, text(root, R.id.edit_mobile));
        assertFalse(root.findViewById(R.id.edit_name).isFocusable());
        assertFalse(root.findViewById(R.id.edit_id).isFocusable());
        assertFalse(again.findViewById(R.id.btn_submit).hasOnClickListeners());
    }

    // The three help entries open HelpActivity with their title and the server's page of that type;
    // any other type is the introduction.
    @Test
    public void helpEntriesOpenTheirPages() throws IOException {
        loginNewUser();
        MainActivity main = centre();
        int[] ids = {R.id.linear_service_or_help, R.id.ll_game_rules, R.id.ll_game_introduction};
        String[] titles = {"客服帮助", "游戏规则", "游戏简介"};
        // type serves both as the array index and as the intent extra, which page checks against
        // the loaded URL.
        for (int type = 0; type < 3; type++) {
            click(main, ids[type]);
            HelpActivity help = next(main, HelpActivity.class);
            assertEquals(titles[type], help.getTitle().toString());
            assertEquals(helpText(type), page(help));
        }
        // Type 7 has no entry of its own, so its title and page must both match the introduction,
        // the same as type 2.
        Intent unknown = new Intent(main, HelpActivity.class).putExtra("type", 7);
        HelpActivity other = start(HelpActivity.class, unknown);
        assertEquals("游戏简介", other.getTitle().toString());
        assertEquals(helpText(2), page(other));
    }

    /** The text of the page that the help screen's WebView was given, fetched from the server. */
    private static String page(HelpActivity help) throws IOException {
        String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded URL carries the intent's own type. For type 7 it therefore ends in type=7,
        // even though the text it is compared with is type 2's.
        assertTrue(url, url.startsWith(server.url()) && url.endsWith("type=" + help.getIntent().getIntExtra("type", 0)));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(connection.getContentType().startsWith("text/html"));
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Removing every tag leaves only the text content; for example, <p>Rules</p> becomes
        // Rules. That text is compared with the raw JSON string.
        return html.replaceAll("<[^>]*>", "");
    }

    private static String helpText(int type) throws IOException {
        try (Reader data = new InputStreamReader(CentreTest.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
            // The help object is keyed by the type written as a string, so type 2 reads the entry
            // "2".
            return new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("help").get("" + type).getAsString();
        }
    }

    // The shipping address screen and the post-order fragment show their layouts.
    @Test
    public void shippingAddressAndPostOrderShowTheirLayouts() {
        ShippingAddressActivity activity = start(ShippingAddressActivity.class, new Intent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.my_shipping_address), activity.getTitle().toString());
        // The first child of android.R.id.content is the inflated layout root, and that root's
        // first child holds the empty-address message.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("暂无收货地址", ((TextView) layout.getChildAt(0)).getText().toString());
        PostOrderFragment fragment = new PostOrderFragment();
        // commitNow runs the transaction at once, so the fragment's view exists for the check
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView() instanceof FrameLayout);
    }
}
