// Stand-in for the Android-PickerView time picker: shows Android's DatePickerDialog on the set date and
// hands the chosen date to the listener; fields that setType leaves out keep the set date's value, and
// hours, minutes and seconds left out are zero.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    /**
     * Only a date dialog opens, so hours, minutes and seconds can never be picked, even where
     * setType enables them.
     */
    public void show() {
        new DatePickerDialog(builder.context, (view, year, month, day) -> {
            boolean[] type = builder.type;
            Calendar chosen = (Calendar) date.clone();
            if (type[0]) chosen.set(Calendar.YEAR, year);
            if (type[1]) chosen.set(Calendar.MONTH, month);
            if (type[2]) chosen.set(Calendar.DAY_OF_MONTH, day);
            if (!type[3]) chosen.set(Calendar.HOUR_OF_DAY, 0);
            if (!type[4]) chosen.set(Calendar.MINUTE, 0);
            if (!type[5]) chosen.set(Calendar.SECOND, 0);
            chosen.set(Calendar.MILLISECOND, 0);
            builder.listener.onTimeSelect(chosen.getTime(), null);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }
}
