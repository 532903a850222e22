/*
 * Shows short toasts from any thread, and compares two dates by calendar day.
 */
package com.selvolio.xunbao.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selvolio.xunbao.app.AppContext;

import java.util.Calendar;
import java.util.Date;

public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callable from any thread; the toast is shown on the main thread.
     */
    public static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the call is posted to the main looper, and the repeated show
            // then takes the first branch.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    /**
     * Year and day of year are compared in the default time zone, so 23:59 and 00:01 of the next
     * day give false, and the same date in two different years also gives false.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTime(first);
        Calendar secondDay = Calendar.getInstance();
        secondDay.setTime(second);
        return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR)
                && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR);
    }
}
