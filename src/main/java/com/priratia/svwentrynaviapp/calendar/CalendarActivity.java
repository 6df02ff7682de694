/*
 * Lists the trips stored through HistoryDbManager and opens CalendarNewBuildActivity for a new
 * one. Any other click closes the screen. The list is rebuilt in onResume from queryTrips. Each
 * trip is mapped to a title and a detail line, shown in the search-result row layout.
 */
package com.priratia.svwentrynaviapp.calendar;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved scheduled trips, newest first, and a button for a new one.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private ListView tripList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        setStatusBarMargin(findViewById(R.id.common_title), this);
        findViewById(R.id.ll_common_title_back).setOnClickListener(this);
        findViewById(R.id.btn_calendar_new).setOnClickListener(this);
        tripList = findViewById(R.id.lv_calendar_trips);
        // With no rows, tv_calendar_none shows in place of the list.
        tripList.setEmptyView(findViewById(R.id.tv_calendar_none));
    }

    /** Reloads the list, so a trip saved on the screen above shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        List<Map<String, String>> rows = new ArrayList<>();
        for (ContentValues trip : HistoryDbManager.getInstance(this).queryTrips()) {
            Map<String, String> row = new HashMap<>();
            String title = trip.getAsString("title");
            // A trip saved with an empty title shows its destination name instead.
            row.put("title", title.isEmpty() ? trip.getAsString("name") : title);
            // The detail line is the formatted start time, two spaces, then the destination name.
            row.put("detail", DateUtil.formatTime(trip.getAsString("startTime"), this) + "  " + trip.getAsString("name"));
            rows.add(row);
        }
        tripList.setAdapter(new SimpleAdapter(this, rows, R.layout.item_search_result, new String[]{"title", "detail"},
                new int[]{R.id.tv_result_name, R.id.tv_result_address}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // SimpleAdapter only fills the two mapped text views, so getView is overridden to
                // hide the img_sandtocar view in every row.
                view.findViewById(R.id.img_sandtocar).setVisibility(View.GONE);
                return view;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_calendar_new) {
            startActivity(new Intent(this, CalendarNewBuildActivity.class));
        } else {
            // Any other registered click, that is the back bar, closes the screen.
            finish();
        }
    }
}
