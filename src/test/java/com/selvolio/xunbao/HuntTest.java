/*
 * Plays the treasure hunt on MainActivity's map. startHunt grants location, sends a fixed
 * position, taps start and waits for five box markers. The helpers then move the device with
 * simulated fixes, tap info-window buttons and answer dialogs found through ShadowDialog. After
 * each payment the server's balance or hunt records are read through ApiManager, so map state and
 * backend state are checked together. activity and map are set by startHunt and must be set before
 * any other helper runs.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selvolio.xunbao.bean.Ad;
import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.RechargeActivity;
import com.selvolio.xunbao.ui.wedget.AllowOpenBoxDialog;
import com.selvolio.xunbao.ui.wedget.ChoosePayTypeDialog;
import com.selvolio.xunbao.ui.wedget.RadarDialog;
import com.selvolio.xunbao.ui.wedget.RedBagDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test builds a fresh activity with startHunt. The static fixTime keeps rising across tests,
 * so every fix is newer than the one before it.
 */
public class HuntTest extends AppTest {

    /**
     * The starting position. Every box distance and every search at the start use it.
     */
    private static final double LAT = 30.5, LNG = 114.3;
    private static long fixTime;
    private MainActivity activity;
    private AMap map;

    // The hunt: ads, start, permission, radar, boxes, navigation, allow-open, balance payment, red bag, QQ share;
    // a new search whose boxes come late leaves out the opened one.
    @Test
    public void huntFromStartToOpenedBoxAndShare() {
        User user = loginNewUser();
        // The server and the local user both get 10, so the app starts with a balance that matches
        // the backend.
        ApiManager.getInstance().recharge(user.getId(), 10).blockingFirst();
        user.setMoney(10);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        startHunt(false);
        StringBuilder ads = new StringBuilder();
        for (Ad ad : ApiManager.getInstance().getFocusAds().blockingFirst().getData()) {
            // The ad line is every title followed by six spaces, trailing spaces included. For
            // example, titles A and B give "A      B      ".
            ads.append(ad.getTitle()).append("      ");
        }
        assertEquals(ads.toString(), text(activity.getWindow().getDecorView(), R.id.tv_ad));
        List<BoxLocation> served = ApiManager.getInstance().getBoxLocations(LAT, LNG, "" + user.getId()).blockingFirst().getData();
        // The first five markers follow the server's order for the same position and user.
        for (int i = 0; i < 5; i++) {
            assertEquals(served.get(i).getId(), ((BoxLocation) boxMarkers().get(i).getObject()).getId());
        }

        Marker box = boxMarkers().get(0);
        navigateTo(box);
        walkTo(box);
        assertTrue(latest() instanceof AllowOpenBoxDialog);
        tap(R.id.text_confirm);
        assertTrue(latest() instanceof ChoosePayTypeDialog);
        Dialog pay = latest();
        // Confirm is pressed only after both option images have drawables.
        waitUntil(() -> ((ImageView) pay.findViewById(R.id.iv_free)).getDrawable() != null
                && ((ImageView) pay.findViewById(R.id.iv_2_yuan)).getDrawable() != null);
        tap(R.id.text_confirm);
        String prize = redBagMoney();
        // The balance is 10, minus 2 for the box, plus the prize. A prize of 1.5 gives 9.5,
        // compared within 0.001.
        assertEquals(8 + Float.parseFloat(prize), Float.parseFloat(ApiManager.getInstance().getAccountBalance(user.getId())
                .blockingFirst().getData().get("money").getAsString()), 0.001);
        // An opened box loses its marker, and the navigation view closes.
        assertFalse(map.getMarkers().contains(box));
        assertEquals(View.GONE, activity.findViewById(R.id.navi_view).getVisibility());

        tap(R.id.tv_share);
        Dialog share = latest();
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.ll_QQ);
        assertFalse(share.isShowing());
        // The QQ share closes the dialog and shows exactly one new toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // With late boxes, the second search replies only after the radar's wait. The opened box
        // must be absent from it, so four markers remain.
        search(true);
        waitUntil(() -> boxMarkers().size() == 4);
        assertFalse(latest().isShowing());
        for (Marker marker : boxMarkers()) {
            assertTrue(((BoxLocation) marker.getObject()).getId() != ((BoxLocation) box.getObject()).getId());
        }
    }

    // Edges of the hunt: boxes that come after the radar's fifth turn, 100 m rule, Back while navigating, unpaid
    // WeChat/Alipay, free box, recharge for result, error 101.
    @Test
    public void huntEdgeCases() {
        User user = loginNewUser();
        startHunt(true);
        List<Marker> boxes = boxMarkers();
        // Keeps the marker farthest from the start, which is used to trigger the 100 m refusal.
        Marker far = boxes.get(0);
        for (Marker marker : boxes) {
            far = distance(marker) > distance(far) ? marker : far;
        }
        navigateTo(far);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the info-window button again while still at the start is an attempt to open the
        // box, and it is refused for distance.
        tapInfoWindowButton(far);
        assertEquals("距离宝箱一百米以内才能打开箱子", toast());
        // Back during navigation must close the navigation view and show the map again, without
        // finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.navi_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_view).getVisibility());

        // Removes the far marker only from this local list; it stays on the map.
        boxes.remove(far);
        navigateTo(boxes.get(0));
        walkTo(boxes.get(0));
        tap(R.id.text_confirm);
        // WeChat and then Alipay are chosen, each after reopening the box. Neither is paid, so no
        // hunt record may exist afterwards.
        payWith(R.id.linear_weixin);
        tapInfoWindowButton(boxes.get(0));
        payWith(R.id.linear_ali);
        assertTrue(ApiManager.getInstance().getTreasureHuntRecords(user.getId()).blockingFirst().getData().isEmpty());
        tapInfoWindowButton(boxes.get(0));
        payWith(R.id.linear_free);
        String prize = redBagMoney();
        // With no money beforehand, a free box leaves a balance equal to the prize string exactly.
        assertEquals(prize, ApiManager.getInstance().getAccountBalance(user.getId()).blockingFirst().getData().get("money").getAsString());
        tap(R.id.tv_confirm);

        navigateTo(boxes.get(1));
        walkTo(boxes.get(1));
        tap(R.id.text_confirm);
        payWith(R.id.linear_balance);
        ShadowActivity.IntentForResult recharge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request made from a fragment carries extra
        // bits above them.
        assertEquals(1, recharge.requestCode & 0xffff);
        ApiManager.getInstance().recharge(user.getId(), 5).blockingFirst();
        // Money is added on the server before the OK result, so the balance payment succeeds after
        // the recharge. The expected 3 + prize + second equals prize + 5 - 2 + second; for
        // example, 0.5 and 1.2 give 4.7.
        shadowOf(activity).receiveResult(recharge.intent, Activity.RESULT_OK, null);
        String second = redBagMoney();
        assertEquals(3 + Float.parseFloat(prize) + Float.parseFloat(second), Float.parseFloat(ApiManager.getInstance()
                .getAccountBalance(user.getId()).blockingFirst().getData().get("money").getAsString()), 0.001);
        tap(R.id.tv_confirm);

        Marker taken = boxes.get(2);
        navigateTo(taken);
        walkTo(taken);
        BoxLocation box = (BoxLocation) taken.getObject();
        // Opening the box through the API first makes the app's own attempt fail. The app must
        // then remove the marker and show the server's message as a toast.
        ApiManager.getInstance().openBox(box.getId(), user.getId(), box.getLat(), box.getLng(), 5, 1, 1, 0).blockingFirst();
        tap(R.id.text_confirm);
        payWith(R.id.linear_free);
        waitUntil(() -> !map.getMarkers().contains(taken));
        assertEquals("box already opened", toast());
        assertEquals(View.GONE, activity.findViewById(R.id.navi_view).getVisibility());
    }

    private void startHunt(boolean lateBoxes) {
        activity = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        map = ((TextureMapView) activity.findViewById(R.id.map_view)).getMap();
        waitUntil(() -> text(activity.getWindow().getDecorView(), R.id.tv_ad).length() > 0);
        // Permission is granted in the shadow application before the result is delivered, so the
        // activity's own permission check agrees with the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the activity's last request, so the request code matches the one it asked with.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(LAT, LNG);
        search(lateBoxes);
        waitUntil(() -> boxMarkers().size() == 5);
        // The radar dialog must be closed once the boxes are on the map.
        assertFalse(latest().isShowing());
    }

    /** Taps start; late boxes come after the radar has turned six times (the stand-in answers inside synchronized (server)). */
    private void search(boolean lateBoxes) {
        // The server answers inside a block synchronized on this same object, so holding the
        // monitor holds back its reply. With lateBoxes the looper runs for 6.5 s of real time
        // first; otherwise the lock is released almost at once.
        synchronized (server) {
            click(activity, R.id.tv_start_find);
            assertTrue(latest() instanceof RadarDialog && latest().isShowing());
            idleFor(lateBoxes ? 6500 : 0);
        }
    }

    private List<Marker> boxMarkers() {
        List<Marker> boxes = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Only markers carrying a BoxLocation count; any other marker on the map is skipped.
            if (marker.getObject() instanceof BoxLocation) {
                boxes.add(marker);
            }
        }
        return boxes;
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each fix is 10 s later than the one before: the time is in ms and the elapsed realtime
        // in ns. The first fix is 10000 ms and 10000000000 ns.
        location.setTime(fixTime += 10000);
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float distance(Marker marker) {
        return com.selvolio.xunbao.util.DistanceUtils.distanceBetween(new LatLng(LAT, LNG), marker.getPosition());
    }

    private void tapInfoWindowButton(Marker marker) {
        // Calls the map's click listener directly, then presses the start button found under the
        // map view.
        map.getOnMarkerClickListener().onMarkerClick(marker);
        activity.findViewById(R.id.map_view).findViewById(R.id.btn_start_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void navigateTo(Marker marker) {
        tapInfoWindowButton(marker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navi_view).getVisibility());
    }

    private void walkTo(Marker marker) {
        fix(marker.getPosition().latitude, marker.getPosition().longitude);
        // One second of looper time lets the app react to the new position before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void payWith(int option) {
        assertTrue(latest() instanceof ChoosePayTypeDialog && latest().isShowing());
        tap(option);
        tap(R.id.text_confirm);
        // Waits one second of real time, idling the looper, so the payment's reply can arrive.
        idleFor(1000);
    }

    /** The amount that the red bag shows once its GIF has played, with its two buttons faded in. */
    private String redBagMoney() {
        waitUntil(() -> latest() instanceof RedBagDialog);
        Dialog redBag = latest();
        waitUntil(() -> {
            // Each poll also advances looper time by 100 ms, so timed work can run until the
            // amount becomes visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return redBag.findViewById(R.id.text_money).getVisibility() == View.VISIBLE;
        });
        // Two more seconds of looper time pass before the share and confirm buttons must both have
        // non-zero alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(redBag.findViewById(R.id.tv_share).getAlpha() > 0 && redBag.findViewById(R.id.tv_confirm).getAlpha() > 0);
        return ((TextView) redBag.findViewById(R.id.text_money)).getText().toString();
    }

    private static void tap(int id) {
        // Acts on the most recent dialog, which must contain the given view.
        latest().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }
}
