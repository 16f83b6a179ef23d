/*
 * Lets the user pick a date and time, then choose one of several formatted strings of that moment
 * as a text watermark. A single Calendar holds the chosen moment. The date picker and the time
 * picker each change only their own fields and then call showDateFormats, which rebuilds the list
 * and both button labels from the calendar. Tapping a list row wraps its string in a TextMark and
 * hands it to the editor callback.
 */
package com.lordavia.watermark.component.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.TextAdapter;
import com.lordavia.watermark.component.BaseWatermarkFragment;
import com.lordavia.watermark.provider.TextMark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateMarkFragment extends BaseWatermarkFragment {
    private TextAdapter adapter;
    private TextView dateText;
    private TextView timeText;
    /**
     * Shared state for both pickers. initViews sets it to the current time, and fields no picker
     * touches, such as seconds, carry over between picks.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            // DatePicker months are zero-based like Calendar.MONTH, so the value is stored as
            // given.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            showDateFormats(calendar.getTimeInMillis());
        }
    };

    /**
     * Builds six strings: the locale's default date-time format first, then the five patterns
     * below in the default locale. The list order is the order shown.
     */
    private void showDateFormats(long timeInMillis) {
        String[] formats = new String[]{
                "EEE, dd MMM yyyy a hh:mm",
                "yyyy/MM/dd EEE",
                "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd a hh:mm",
                "yyyy/MM/dd"
        };

        List<String> data = new ArrayList<>();
        data.add(SimpleDateFormat.getDateTimeInstance().format(timeInMillis));
        for (String format : formats) {
            data.add(new SimpleDateFormat(format, Locale.getDefault()).format(timeInMillis));
        }
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        // Both labels show the same moment: the date in the locale's default date format and the
        // time as 24-hour HH:mm.
        dateText.setText(SimpleDateFormat.getDateInstance().format(timeInMillis));
        timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(timeInMillis));
    }

    public static final Fragment newInstance() {
        return new DateMarkFragment();
    }


    private void showTimePicker() {
        final Context ctx = getContext();

        new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                showDateFormats(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showDatePicker() {
        final Context ctx = getContext();


        new DatePickerDialog(ctx, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    @Nullable
    @Override
    protected void initViews(final Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.date);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        RecyclerView recyclerView = findView(R.id.list);

        adapter = new TextAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TextMark mark = new TextMark();
                // The row's formatted string becomes the watermark text; nothing is applied when
                // no editor callback is set.
                mark.setText(adapter.getItem(position));
                if (getEditorCallback() != null) {
                    getEditorCallback().applyMark(mark);
                }

            }
        });


        dateText = findView(R.id.btn_choose_date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        timeText = findView(R.id.btn_choose_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        // Must run before showDateFormats, because the list and the labels are derived from the
        // calendar.
        calendar.setTimeInMillis(System.currentTimeMillis());
        showDateFormats(calendar.getTimeInMillis());
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "时间水印选择");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_date_mark;
    }

}
