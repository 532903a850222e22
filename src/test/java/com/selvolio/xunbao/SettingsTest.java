/*
 * Drives the profile screens, namely first-time setup, settings, the nickname, statement and
 * address editors and the avatar photo, and checks every change in two copies. One copy is the
 * stored user from UserManager, the other is the user the server returns on a fresh login. The
 * helpers read those two copies, click inside the newest dialog and confirm a date picker. The
 * tests wait after saving, because each save goes to the server before the screen finishes.
 */
package com.selvolio.xunbao;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.selvolio.xunbao.CentreTest.centre;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.presenter.FragmentPresenter;
import com.selvolio.xunbao.ui.activity.ChangeNameActivity;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.ModifyUserInfoActivity;
import com.selvolio.xunbao.ui.activity.SetUserInfoActivity;
import com.selvolio.xunbao.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingsTest extends AppTest {

    private static User stored() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    private static User onServer(User user) {
        // Every test user must have this password, so the fields come from the server and not from
        // the local copy.
        return ApiManager.getInstance().login(user.getMobile(), "abc123456").blockingFirst().getData();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Only the newest dialog is searched, so the gender dialog must still be the latest one when
     * confirm is clicked.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * The month is zero-based as in DatePickerDialog, so 4 shows as 05 and 0 as 01; idling runs
     * the date callback before the caller reads the text.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup creates, starts and resumes the screen with the stored user as it is at that moment.
     */
    private static ActivityController<SettingActivity> settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    // Checks in order, nickname, gender dialog, birthday picker, saved to server and stored user; menu skips.
    @Test
    public void setUserInfo() {
        User user = loginNewUser();
        SetUserInfoActivity set = start(SetUserInfoActivity.class, new Intent());
        // Each finish attempt meets the next missing field in order: nickname, then gender, then
        // birthday.
        click(set, R.id.btn_finish);
        assertEquals("请输入昵称", toast());
        type(set, R.id.et_nickname, "Ann");
        click(set, R.id.btn_finish);
        assertEquals("请选择性别", toast());
        click(set, R.id.ll_gender);
        // Gender takes two clicks, the option and then confirm; man is saved as sex 1.
        clickInDialog(R.id.tv_man);
        clickInDialog(R.id.tv_confirm);
        assertEquals("男", text(root(set), R.id.tv_gender));
        click(set, R.id.btn_finish);
        assertEquals("请选择生日", toast());
        click(set, R.id.ll_birthday);
        pickDate(1990, 4, 6);
        assertEquals("1990-05-06", text(root(set), R.id.tv_birthday));
        click(set, R.id.btn_finish);
        waitUntil(set::isFinishing);
        // The same three fields must match in the stored user and on the server.
        for (User u : new User[]{stored(), onServer(user)}) {
            assertEquals("Ann", u.getNickname());
            assertEquals(1, u.getSex());
            assertEquals("1990-05-06", u.getBirthday());
        }

        SetUserInfoActivity skip = start(SetUserInfoActivity.class, new Intent());
        // The skip item finishes the screen at once, with no wait.
        shadowOf(skip).clickMenuItem(R.id.menu_jump);
        assertTrue(skip.isFinishing());
    }

    // Opened from the personal centre's avatar: profile shown, gender and birthday saved, sign out.
    @Test
    public void settingsProfileEditsAndSignOut() {
        User user = loginNewUser();
        user.setNickname("Bob");
        user.setExplain("hello");
        user.setAddress("Road 1");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        MainActivity main = centre();
        // Cleared so that next reads the settings intent from the avatar click, not an earlier
        // one.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.img_avatar);
        SettingActivity settings = next(main, SettingActivity.class);
        assertEquals("Bob", text(root(settings), R.id.tv_nickname));
        // The ID row shows the user's random value, not the numeric id.
        assertEquals(user.getRandom(), text(root(settings), R.id.tv_id));
        assertEquals("hello", text(root(settings), R.id.tv_personal_statement));
        assertEquals("Road 1", text(root(settings), R.id.tv_contact_address));

        click(settings, R.id.ll_gender);
        clickInDialog(R.id.tv_woman);
        clickInDialog(R.id.tv_confirm);
        // The save goes through the server first, so the test waits for the stored sex to become
        // 2.
        waitUntil(() -> stored().getSex() == 2);
        assertEquals("女", text(root(settings), R.id.tv_gender));
        click(settings, R.id.ll_birthday);
        pickDate(1991, 0, 2);
        waitUntil(() -> "1991-01-02".equals(stored().getBirthday()));
        assertEquals("1991-01-02", text(root(settings), R.id.tv_birthday));
        // Saving the birthday must not undo the gender saved before it.
        assertEquals(2, stored().getSex());
        assertEquals(2, onServer(user).getSex());
        assertEquals("1991-01-02", onServer(user).getBirthday());

        click(settings, R.id.btn_sign_out);
        // Signing out clears the stored user and closes settings.
        assertNull(stored());
        assertTrue(settings.isFinishing());
    }

    // The avatar needs storage, then the camera (each refused until granted); the photo is uploaded, its location
    // stored, and it shows as the avatar in settings and in the personal centre.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded and drawn pixels are real
    public void avatarPhotoUpload() {
        User user = loginNewUser();
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = settings().get();
        click(settings, R.id.ll_avatar);
        // Without the storage permission the click only shows a toast.
        assertEquals("请允许读取文件和相机权限", toast());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(settings, R.id.ll_avatar);
        click(settings, R.id.ll_avatar);
        // After storage is granted, the last request is for the camera alone, and the toast names
        // only the camera.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        assertEquals("请允许相机权限", toast());
        shadowOf(app).grantPermissions(CAMERA);
        click(settings, R.id.ll_avatar);

        ShadowActivity.IntentForResult photo;
        // Earlier started intents are skipped until the image-capture intent is reached.
        do {
            photo = shadowOf(settings).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(photo.intent.getAction()));
        assertEquals(FragmentPresenter.REQUEST_TAKE_PHOTO, photo.requestCode);
        // A 40 by 30 all-red bitmap is returned under the "data" extra, the form a camera
        // thumbnail result takes.
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        shadowOf(settings).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        waitUntil(() -> showsPhoto(root(settings).findViewById(R.id.iv_avatar)));
        // The stored location must be a file on disk, and the server returns the same location
        // after login.
        String location = stored().getChangeimgurl();
        assertTrue(location, new File(location).isFile());
        assertEquals(location, onServer(user).getChangeimgurl());

        MainActivity main = centre();
        // The centre, opened afterwards, must load the same picture.
        waitUntil(() -> showsPhoto(main.findViewById(R.id.img_avatar)));
    }

    /** The view shows a picture made from the red photo taken (a round crop, JPEG-compressed), not the default. */
    private static boolean showsPhoto(ImageView view) {
        if (!(view.getDrawable() instanceof RoundedBitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((RoundedBitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre is sampled, which a round crop keeps; the loose thresholds allow for
        // JPEG shifting the colour away from pure red.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    // The nickname editor from settings refuses an empty name and saves a new one.
    @Test
    public void changeNickname() {
        User user = loginNewUser();
        ActivityController<SettingActivity> settings = settings();
        click(settings.get(), R.id.ll_nickname);
        ChangeNameActivity change = next(settings.get(), ChangeNameActivity.class);
        // An empty name is refused with a toast and the screen stays open.
        click(change, R.id.btn_confirm);
        assertEquals("请输入昵称", toast());
        assertFalse(change.isFinishing());
        type(change, R.id.et_name, "Newname");
        click(change, R.id.btn_confirm);
        waitUntil(change::isFinishing);
        assertEquals("Newname", stored().getNickname());
        assertEquals("Newname", onServer(user).getNickname());
        // Pausing and resuming makes settings reread the stored user.
        settings.pause().resume();
        assertEquals("Newname", text(root(settings.get()), R.id.tv_nickname));
    }

    // Statement (type 1, sent as explain) and address (type 2) editors: prefilled, saved, shown on resume.
    @Test
    public void statementAndAddress() {
        User user = loginNewUser();
        user.setExplain("old 1");
        user.setAddress("old 2");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        ActivityController<SettingActivity> settings = settings();
        // Each row pairs the entry that opens the editor with the view that shows the saved value,
        // indexed by type - 1.
        int[][] rows = {{R.id.ll_personal_statement, R.id.tv_personal_statement}, {R.id.ll_contact_address, R.id.tv_contact_address}};
        for (int type = 1; type <= 2; type++) {
            click(settings.get(), rows[type - 1][0]);
            ModifyUserInfoActivity modify = next(settings.get(), ModifyUserInfoActivity.class);
            // The editor learns which field it edits from the type extra, 1 or 2.
            assertEquals(type, modify.getIntent().getIntExtra("type", 0));
            // Prefilled from the stored user's old value.
            assertEquals("old " + type, text(root(modify), R.id.et_content));
            type(modify, R.id.et_content, "new " + type);
            click(modify, R.id.btn_confirm);
            waitUntil(modify::isFinishing);
            settings.pause().resume();
            assertEquals("new " + type, text(root(settings.get()), rows[type - 1][1]));
        }
        assertEquals("new 1", stored().getExplain());
        assertEquals("new 2", stored().getAddress());
        assertEquals("new 1", onServer(user).getExplain());
        assertEquals("new 2", onServer(user).getAddress());
    }
}
