/*
 * Starts whichever activity the manifest marks as the launcher, waits for the ad line to fill from
 * the backend, prints every visible text on the first screen, then checks the tab bar. The printed
 * lines come from collect, which walks the decor view tree depth first, so they appear in layout
 * order. One launch intent serves both the package query and the start, after its class name is
 * set.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app from its manifest's launcher entry and prints what the first screen shows. */
public class AppStart extends AppTest {

    @Test
    public void launcherShowsTheThreeTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must resolve for the package. The class name from its
        // ActivityInfo is then loaded by reflection, so the test follows the manifest instead of
        // naming an activity.
        assertEquals(1, found.size());
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = start(type, launch.setClassName(RuntimeEnvironment.getApplication(), type.getName()));
        // A non-empty ad text means the backend's ad reply has reached the screen. Without this
        // wait, the dump would show only the layout and none of the loaded data.
        waitUntil(() -> text(activity.getWindow().getDecorView(), R.id.tv_ad).length() > 0);

        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Backend stand-in: " + server.url());
        System.out.println("First screen: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String line : texts) {
            System.out.println("  " + line);
        }
        ViewGroup tabs = activity.findViewById(R.id.tab_bar);
        assertNotNull(tabs);
        assertEquals(3, tabs.getChildCount());
        // The three tabs hold tab_one, tab_three and tab_four in that order, so index 1 is
        // tab_three.
        assertEquals(activity.getString(R.string.tab_one), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.tab_three), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.tab_four), ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so text inside a
        // hidden container is never printed, even when its own views are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
