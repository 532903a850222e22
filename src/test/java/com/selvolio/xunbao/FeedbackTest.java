/*
 * Drives the feedback flow. The list screen is started through an ActivityController so the test
 * can pause and resume it. A new question is written on a second screen, and the list must show it
 * only after the resume. The empty-content refusal reuses refused from CentreTest. The listed item
 * is then opened in the detail screen, which loads the question again.
 */
package com.selvolio.xunbao;

import static com.selvolio.xunbao.CentreTest.centre;
import static com.selvolio.xunbao.CentreTest.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvolio.xunbao.ui.activity.FeedbackActivity;
import com.selvolio.xunbao.ui.activity.FeedbackDetailActivity;
import com.selvolio.xunbao.ui.activity.MainActivity;
import com.selvolio.xunbao.ui.activity.MyFeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Writing feedback, the feedback list and its detail page. */
public class FeedbackTest extends AppTest {

    // Empty refused, a new question is sent, listed on resume with the waiting text and no pull, and opened in detail.
    @Test
    public void feedbackIsWrittenListedAndOpened() {
        loginNewUser();
        MainActivity main = centre();
        click(main, R.id.tv_feedback);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        FeedbackActivity list = controller.get();
        RecyclerView items = list.findViewById(R.id.recycler_view);

        click(list, R.id.ll_feedback);
        MyFeedbackActivity write = next(list, MyFeedbackActivity.class);
        // Robolectric does not pause the list when another activity starts. This pause, and the
        // later resume, give the list the lifecycle it would see on a device.
        controller.pause();
        refused(write, R.id.btn_submit, "请输入反馈内容");
        type(write, R.id.et_content, "Where is the box?");
        click(write, R.id.btn_submit);
        waitUntil(write::isFinishing);
        // Nothing is listed while the list is paused; the item appears only after the resume
        // below.
        assertEquals(0, items.getChildCount());

        controller.resume();
        waitUntil(() -> items.getChildCount() == 1);
        View item = items.getChildAt(0);
        assertEquals("Where is the box?", text(item, R.id.tv_question));
        assertEquals("客服正在认真思考，请耐心等待.....", text(item, R.id.tv_answer));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        // Once the list has loaded, pull to refresh must be disabled and not spinning.
        assertFalse(swipe.isEnabled() || swipe.isRefreshing());

        item.performClick();
        FeedbackDetailActivity detail = next(list, FeedbackDetailActivity.class);
        // The detail screen fills in its question after it starts, so the text is polled instead
        // of read at once.
        waitUntil(() -> "Where is the box?".equals(text(detail.getWindow().getDecorView(), R.id.tv_question)));
    }
}
