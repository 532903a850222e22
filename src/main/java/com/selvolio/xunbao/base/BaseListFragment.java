/*
 * Fragment base that lists dataList in a vertical RecyclerView through ListAdapter, with the
 * subclass acting as Callbacks. A pull to refresh empties the list, redraws it empty and calls
 * loadData again. The subclass then refills dataList and calls updateList to redraw the rows and
 * stop the spinner.
 */
package com.selvolio.xunbao.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.selvolio.xunbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose layout holds swipe_refresh around recycler_view, listing dataList.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements ListAdapter.Callbacks {

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    protected List<T> dataList = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The two bound fields are set inside super.onViewCreated, so the setup below must come
        // after this call.
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds this same dataList object, so the list must be changed in place and
        // never reassigned.
        adapter = new ListAdapter(dataList, this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void updateList() {
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }
}
