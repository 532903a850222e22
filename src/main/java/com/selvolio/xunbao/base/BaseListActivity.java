/*
 * Activity base that shows dataList in a vertical RecyclerView through ListAdapter, with the
 * subclass acting as the adapter's Callbacks. onCreate builds the views, then calls afterInit and
 * loadData in that order. The subclass fills dataList and calls updateList, which redraws the rows
 * and stops any spinner started by setRefreshing(true).
 */
package com.selvolio.xunbao.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selvolio.xunbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of dataList that can't be pulled: swipe_refresh starts disabled and only shows the
 * spinner. Subclasses may swap the layout in setContentView(int) for one that holds the same
 * swipe_refresh and recycler_view ids.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements ListAdapter.Callbacks {

    protected List<T> dataList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list object, so subclasses must change dataList in place;
        // assigning a new list would leave the adapter counting and showing the old one.
        adapter = new ListAdapter(dataList, this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setEnabled(false);
        afterInit();
        loadData();
    }

    /**
     * Runs once the list views are set up, before the first loadData().
     */
    protected void afterInit() {
    }

    /**
     * Called once, on start.
     */
    protected abstract void loadData();

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Ends the pull indicator; the list itself shows no failure state.
     */
    public void finishRefresh(boolean success) {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void updateList() {
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }
}
