/*
 * Base activity for the app's screens. It turns on the action bar's up arrow and finishes the
 * activity when the arrow is tapped. It also gives subclasses helpers to start activities, show
 * one reusable progress dialog and show short toasts.
 */
package com.selvolio.xunbao.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so anonymous listeners inside subclasses can reach the activity
     * without a qualified this.
     */
    protected Activity hostActivity;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only when the theme supplies an action bar; without one, getSupportActionBar returns
            // null and no up arrow is shown.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void showLoading(String text) {
        // One dialog is created on first use and then reused, so repeated calls only change its
        // message; hideLoading does nothing if the dialog was never created or is already hidden.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
