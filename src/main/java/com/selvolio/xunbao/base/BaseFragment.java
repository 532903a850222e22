/*
 * Base fragment that inflates getLayoutId(), binds views with ButterKnife and decides when
 * loadData() runs. A non-lazy fragment loads in every onViewCreated. A lazy one waits until it is
 * resumed and not hidden, reached through onResume or onHiddenChanged(false), and then loads once.
 * showLoading and hideLoading forward to a BaseActivity host and do nothing under any other host.
 */
package com.selvolio.xunbao.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;
    /**
     * Set the first time loadLazily runs loadData and never reset, even when the view is destroyed
     * and recreated, so a lazy fragment instance loads through loadLazily at most once.
     */
    private boolean loaded;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before any loadData call, so bound views already exist when a subclass
        // loads.
        unbinder = ButterKnife.bind(this, view);
        if (!isLazy()) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            loadLazily();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadLazily();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * A lazy fragment loads the first time it is shown; otherwise as soon as its view exists.
     */
    public boolean isLazy() {
        return true;
    }

    public void loadData() {
    }

    private void loadLazily() {
        if (isLazy() && !loaded) {
            loaded = true;
            loadData();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void showLoading(String text) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(text);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }
}
