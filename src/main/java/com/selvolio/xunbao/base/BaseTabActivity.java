/*
 * Activity base with a bottom bar of equal-width text tabs, one fragment per tab, shown in
 * tab_content. Subclasses supply parallel arrays of fragment classes, titles and icons, plus a
 * colour list and a default index. onCreate builds a tab and finds or creates a fragment for each
 * title, then selects the default tab. Switching tabs hides the other fragments rather than
 * removing them, and each fragment is tagged by its index so it can be found again after a
 * restart.
 */
package com.selvolio.xunbao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.xunbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar with one fragment per tab; hidden fragments keep their state.
 */
public abstract class BaseTabActivity extends BaseActivity {

    protected List<Fragment> fragments = new ArrayList<>();
    protected Fragment currentFragment;
    private LinearLayout tabBar;

    protected abstract Class<?>[] getFragmentClasses();

    protected abstract String[] getTabTitles();

    protected abstract int[] getTabIcons();

    /**
     * A colour state list resource id; the selected tab uses its selected colour.
     */
    protected abstract int getTabTextColor();

    protected abstract int getDefaultTab();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        tabBar = findViewById(R.id.tab_bar);
        FragmentManager manager = getSupportFragmentManager();
        Class<?>[] classes = getFragmentClasses();
        String[] titles = getTabTitles();
        int[] icons = getTabIcons();
        // The loop runs over titles, so the class and icon arrays must be at least as long, and
        // getDefaultTab must be a valid index into fragments.
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ContextCompat.getColorStateList(this, getTabTextColor()));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabSelected(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // after a restart the fragment manager has brought the old fragments back
            Fragment fragment = manager.findFragmentByTag(tabTag(i));
            if (fragment == null) {
                // Fragment.instantiate builds the fragment by class name, so each class needs a
                // public no-argument constructor.
                fragment = Fragment.instantiate(this, classes[i].getName());
            }
            fragments.add(fragment);
        }
        onTabSelected(getDefaultTab());
    }

    protected void onTabSelected(int index) {
        // Example: with three tabs and tab 0 showing, tapping tab 2 hides the fragment tagged tab0
        // and adds a new one tagged tab2; tapping tab 0 again hides tab2 and shows tab0 with its
        // state kept.
        Fragment fragment = fragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment other : fragments) {
            if (other != fragment && other.isAdded()) {
                transaction.hide(other);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.tab_content, fragment, tabTag(index));
        }
        // commitNow runs the transaction at once, so isAdded is already true for the chosen
        // fragment if it is picked again straight away.
        transaction.commitNow();
        currentFragment = fragment;
        onTabChanged(index);
    }

    protected void onTabChanged(int index) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private static String tabTag(int index) {
        return "tab" + index;
    }
}
