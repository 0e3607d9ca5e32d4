/*
 * Single-date picker that hands its result back through a local broadcast. The caller passes a
 * Calendar in EXTRA_SELECTED_DATE, which becomes the preselected day; the calendar covers one
 * month before today through three months after. Tapping a day writes it into that same Calendar,
 * broadcasts it under ACTION_SELECTED_DATE and closes the screen.
 */
package com.obdelia.aps.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.obdelia.aps.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

public class DateSelectActivity extends BaseActivity {

    public static final String EXTRA_SELECTED_DATE = "DateSelectActivity.EXTRA_SELECTED_DATE";
    /**
     * Built from the class name, so the action string is unique to this screen inside the app.
     */
    public static final String ACTION_SELECTED_DATE = DateSelectActivity.class.getName() + ".ACTION_SELECTED_DATE";
    @InjectView(R.id.calendar_view)
    private CalendarPickerView mCalendarPickerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_date_select);
        mTextTitle.setText(R.string.flt_query_date_select);
        mBtnTopRight.setVisibility(View.INVISIBLE);

        // This extra is required: getTime() is called on it below with no null check.
        final Calendar selectedCalendar = (Calendar) getIntent().getSerializableExtra(EXTRA_SELECTED_DATE);
        // Configure calendar range
        Calendar beginCalendar = Calendar.getInstance();
        // Despite their names, beginCalendar is the upper bound (today plus three months) and
        // endCalendar the lower one (today minus one month); opened on 15 May, init receives 15
        // April as minimum and 15 August as maximum.
        beginCalendar.add(Calendar.MONTH, 3);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.MONTH, -1);
        mCalendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_view);

        mCalendarPickerView.init(endCalendar.getTime(), beginCalendar.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withSelectedDate(selectedCalendar.getTime());
        mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                // The incoming Calendar is overwritten with the tapped day and sent as the extra;
                // only receivers registered with LocalBroadcastManager will get it.
                selectedCalendar.setTime(date);
                // Selected date and finish
                Intent intent = new Intent(ACTION_SELECTED_DATE);
                intent.putExtra(EXTRA_SELECTED_DATE, selectedCalendar);
                LocalBroadcastManager.getInstance(DateSelectActivity.this).sendBroadcast(intent);
                finish();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }
}
