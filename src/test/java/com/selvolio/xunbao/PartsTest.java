/*
 * Tests small pieces in isolation: two classes from package b, two custom views drawn onto an
 * off-screen canvas, and a round trip through every public ApiManager call. The draw helper
 * measures and lays a view out at a fixed square size, then draws it into a canvas that counts
 * drawBitmap calls into the static fields, which the radar assertions read afterwards. The API
 * test runs its calls in order, because later calls need the user, boxes, feedback and payment
 * orders made by earlier ones.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.CertificationInfo;
import com.selvolio.xunbao.bean.Record;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.ui.wedget.PowerImageView;
import com.selvolio.xunbao.ui.wedget.RadarDialog;
import com.selvolio.xunbao.ui.wedget.RadarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PartsTest extends AppTest {

    /**
     * Written by the counting canvas inside draw and read by the radar test; they are static
     * because draw is static.
     */
    private static int bitmapsDrawn, firstBitmapWidth;

    // The trim helper and the unchecked exception.
    @Test
    public void trimsWhitespaceAndThrowsWithOrWithoutMessage() {
        // The cases are inner whitespace kept, whitespace only, empty input and nothing to trim;
        // the result is compared through toString.
        assertEquals("ab c", b.b.k.a("  ab c \n").toString());
        assertEquals("", b.b.k.a(" \t\n ").toString());
        assertEquals("", b.b.k.a("").toString());
        assertEquals("x y", b.b.k.a("x y").toString());
        // Both constructors are covered: without a message getMessage is null, and with one the
        // message is passed through.
        assertNull(new b.c_2().getMessage());
        RuntimeException e = new b.c_2("broken");
        assertEquals("broken", e.getMessage());
    }

    // PowerImageView from XML attributes, and the radar view drawing its sweep inside the disc and one new point per frame.
    @Test
    public void powerImageViewAndRadarViewDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from an attribute set rather than inflated from a layout, so the XML constructor
        // has to read src and auto_play itself.
        PowerImageView image = new PowerImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/gif_free")
                .addAttribute(R.attr.auto_play, "true").build());
        // A positive intrinsic width shows the drawable was loaded from the src attribute.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        // Measured with an exact 120, the view keeps that width.
        assertEquals(120, draw(image, 120));

        RadarDialog dialog = new RadarDialog(activity);
        dialog.show();
        RadarView radar = dialog.findViewById(R.id.radar_view);
        // Idling the main looper lets the dialog's layout pass run, which gives the radar its
        // width.
        shadowOf(Looper.getMainLooper()).idle();
        int width = radar.getWidth();
        assertEquals(250, width);
        // The first bitmap is 250 - 250/10 = 225 wide even though this draw is at 400, so it was
        // sized from the earlier layout width.
        assertEquals(400, draw(radar, 400));
        // With no scan running, each frame draws a single bitmap.
        assertEquals(1, bitmapsDrawn);
        assertEquals(width - width / 10, firstBitmapWidth);
        // A second startScan must not double the rate: the count still grows by one per frame, to
        // 2 and then to 3.
        dialog.startScan();
        dialog.startScan();
        draw(radar, 400);
        assertEquals(2, bitmapsDrawn);
        draw(radar, 400);
        assertEquals(3, bitmapsDrawn);
        // Dismissing ends the scan and drops its points, so the next frame is back to one bitmap.
        dialog.dismiss();
        draw(radar, 400);
        assertEquals(1, bitmapsDrawn);
    }

    /**
     * The EXACTLY specs and a layout at size by size give onDraw a fixed area; the canvas is
     * backed by a real bitmap, and its drawBitmap override counts calls before drawing. Returning
     * the measured width lets callers check that the view honoured the spec.
     */
    private static int draw(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        // Reset on every call, so the count is per frame, not cumulative.
        bitmapsDrawn = 0;
        view.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Post-increment: the width is recorded only on the first call, while the count is
                // still 0.
                if (bitmapsDrawn++ == 0) {
                    firstBitmapWidth = bitmap.getWidth();
                }
                super.drawBitmap(bitmap, left, top, paint);
            }
        });
        return view.getMeasuredWidth();
    }

    // Every public ApiManager call reaches the server with its parameters and comes back parsed.
    @Test
    public void everyApiCallRoundTrips() {
        ApiManager api = ApiManager.getInstance();
        String phone = newPhone();
        // sendSmsCode answers with the phone it was sent to; the code itself is taken from
        // server.lastSmsCode.
        assertEquals(phone, api.sendSmsCode(phone).blockingFirst().getData());
        // The new user returned here supplies the id that every later call uses.
        User user = api.addUserInfo(1, phone, server.lastSmsCode(phone), "abc123456").blockingFirst().getData();
        int id = user.getId();
        assertEquals(phone, user.getMobile());
        // forgotPassword needs a fresh code, and it changes the password, which is why the later
        // login uses the new one.
        api.sendSmsCode(phone).blockingFirst();
        assertEquals(phone, api.forgotPassword(phone, server.lastSmsCode(phone), "new654321").blockingFirst().getData());
        // The answer lists the fields that changed; the null fourth argument changes nothing and
        // is missing from the list.
        assertEquals("nickname,sex,birthday,explain,address", api.editUserInfo(id, "Neo", 2, null, "2000-01-02",
                "hello", "Street 1").blockingFirst().getData());
        user = api.login(phone, "new654321").blockingFirst().getData();
        // Joined into one string so that a single assertion covers every field read back through
        // login; sex 2 sits right after the nickname.
        assertEquals(id + "Neo2 2000-01-02 hello Street 1", user.getId() + user.getNickname() + user.getSex()
                + " " + user.getBirthday() + " " + user.getExplain() + " " + user.getAddress());
        assertEquals("/sdcard/head.png", api.changeHeadImg(id, "/sdcard/head.png").blockingFirst().getData());
        assertEquals("Li", api.certify(id, "Li", "110101", phone, 2).blockingFirst().getData().get("name").getAsString());
        CertificationInfo info = api.getCertInfo(id).blockingFirst().getData();
        assertEquals("2 Li 110101 " + phone, info.getType() + " " + info.getName() + " " + info.getCard() + " " + info.getMobile());
        // Amounts come back as two-decimal strings, so 10 becomes "10.00".
        assertEquals("10.00", api.recharge(id, 10).blockingFirst().getData());

        // The server places five boxes near the given point, the first within 0.005 latitude and
        // 0.006 longitude; turnOnBox is checked the same way at latitude -20.
        List<BoxLocation> boxes = api.getBoxLocations(30, 120, "" + id).blockingFirst().getData();
        assertEquals(5, boxes.size());
        assertTrue(Math.abs(boxes.get(0).getLat() - 30) < 0.005 && Math.abs(boxes.get(0).getLng() - 120) < 0.006);
        assertTrue(Math.abs(api.turnOnBox(-20, 40).blockingFirst().getData().get(0).getLat() + 20) < 0.005);
        // The first open wins a prize, and the same open repeated is answered with code 101.
        String prize = api.openBox(boxes.get(0).getId(), id, 30, 120, 1, 90, 120, 2).blockingFirst().getData().getPrice();
        assertEquals(101, api.openBox(boxes.get(0).getId(), id, 30, 120, 1, 90, 120, 2).blockingFirst().getCode());
        // The balance is the 10 recharged, less the 2 paid for this open, plus the prize: 10 - 2 +
        // prize = 8 + prize.
        float money = 8 + Float.parseFloat(prize);
        assertEquals(money, Float.parseFloat(api.getAccountBalance(id).blockingFirst().getData().get("money").getAsString()), 0.001);
        List<Record> records = api.getTreasureHuntRecords(id).blockingFirst().getData();
        Record.ValueBean mine = null;
        // A record lists every finder; the loop keeps the last entry whose userid is this user.
        for (Record.ValueBean value : records.get(0).getValue()) {
            mine = value.getUserid() == id ? value : mine;
        }
        // Price, one find, then this user's pay, runtime and amp as sent (2, 90, 120), in the
        // server's formatting.
        assertEquals(prize + " 1 2.00 90.0 120.0", records.get(0).getPrice() + " " + records.get(0).getNumber() + " "
                + mine.getPay() + " " + mine.getRuntime() + " " + mine.getAmp());

        // The withdrawal of 1.5 reads back with the name and the price "1.50".
        api.withdraw("" + id, "1.5", 2, "Li").blockingFirst();
        assertEquals("Li 1.50", api.getWithdrawRecords("" + id).blockingFirst().getData().getResult().get(0).getName()
                + " " + api.getWithdrawRecords("" + id).blockingFirst().getData().getResult().get(0).getPrice());
        // addFeedback returns the new feedback's id, which the detail and like calls take.
        String feedbackId = api.addFeedback("" + id, "More boxes").blockingFirst().getData();
        assertEquals("More boxes", api.getFeedback("" + id).blockingFirst().getData().getInfo().get(0).getContent());
        JsonObject detail = api.getFeedbackDetails(feedbackId).blockingFirst().getData();
        assertEquals("More boxes", detail.getAsJsonObject("info").get("content").getAsString());
        assertEquals(feedbackId, api.likeFeedback(feedbackId).blockingFirst().getData().getInfo().get(0).getId());

        // The order string carries total_amount in two decimals and is handed whole to
        // alipayReturn, which answers the paid amount.
        String order = api.alipayPay(2.5).blockingFirst().getData();
        assertTrue(order.contains("total_amount=2.50"));
        assertEquals("2.50", api.alipayReturn(order).blockingFirst().getData());
        // The prepay id from wxPay is what wxPayReturn takes.
        String prepayId = api.wxPay(3).blockingFirst().getData().get("prepayid").getAsString();
        assertEquals("3.00", api.wxPayReturn(prepayId).blockingFirst().getData());

        String code = "code" + phone;
        // Logging in twice with the same code must give the same user, not a second account.
        assertEquals(api.wechatLogin(code).blockingFirst().getData().getId(), api.wechatLogin(code).blockingFirst().getData().getId());
        // The gender sent as text comes back as sex 1, and province and city are joined with no
        // separator into the address.
        User qq = api.qqLogin("Qi", "\u7537", "Guangdong", "Shenzhen", "http://img/q.png", "open" + phone).blockingFirst().getData();
        assertEquals("Qi 1 GuangdongShenzhen http://img/q.png", qq.getNickname() + " " + qq.getSex() + " "
                + qq.getAddress() + " " + qq.getHeadimgurl());
        assertEquals(3, api.getFocusAds().blockingFirst().getData().size());
        assertEquals("Treasure hunt", api.getShareInfo().blockingFirst().getData().getShare_title());
    }
}
