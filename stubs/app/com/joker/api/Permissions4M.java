// Stand-in for the Permissions4M library: asks for one runtime permission through Android's own API
// and reports grant, denial, rationale and the app's settings page to the listeners.
package com.joker.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.joker.api.wrapper.ListenerWrapper;

import java.util.HashMap;
import java.util.Map;

public class Permissions4M {
    private static final Map<Integer, Request> BY_CODE = new HashMap<>();
    private static final Map<String, Request> BY_PERMISSION = new HashMap<>();

    public static Request get(Activity activity) {
        return new Request(activity, null);
    }

    public static Request get(Fragment fragment) {
        return new Request(fragment.getActivity(), fragment);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        onResult(activity, null, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, int[] grantResults) {
        onResult(fragment.getActivity(), fragment, requestCode, grantResults);
    }

    private static void onResult(Activity activity, Fragment fragment, int code, int[] grantResults) {
        Request request = BY_CODE.remove(code);
        if (request == null || request.requestListener == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.requestListener.permissionGranted(code);
            return;
        }
        request.requestListener.permissionDenied(code);
        if (request.pageListener != null && !rationaleDue(activity, fragment, request.permission)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            request.pageListener.pageIntent(code, intent);
        }
    }

    private static boolean rationaleDue(Activity activity, Fragment fragment, String permission) {
        return fragment != null ? fragment.shouldShowRequestPermissionRationale(permission)
                : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static class Request {
        private final Activity activity;
        private final Fragment fragment;
        private String permission;
        private int code;
        private boolean onRationale;
        private ListenerWrapper.PermissionRequestListener requestListener;
        private ListenerWrapper.PermissionCustomRationaleListener customRationaleListener;
        private ListenerWrapper.PermissionPageListener pageListener;

        Request(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        // Forcing, pre-M asking and the page type change nothing here: the page is always the app's settings.
        public Request requestForce(boolean force) {
            return this;
        }

        public Request requestUnderM(boolean underM) {
            return this;
        }

        public Request requestPageType(int type) {
            return this;
        }

        /**
         * Only the first permission and the first code are kept and the rest are dropped, while
         * the library can ask for several permissions in one request.
         */
        public Request requestPermissions(String... permissions) {
            permission = permissions[0];
            return this;
        }

        public Request requestCodes(int... codes) {
            code = codes[0];
            return this;
        }

        public Request requestListener(ListenerWrapper.PermissionRequestListener listener) {
            requestListener = listener;
            return this;
        }

        public Request requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener) {
            customRationaleListener = listener;
            return this;
        }

        public Request requestPage(ListenerWrapper.PermissionPageListener listener) {
            pageListener = listener;
            return this;
        }

        public Request requestOnRationale() {
            onRationale = true;
            return this;
        }

        public void request() {
            Request last = BY_PERMISSION.get(permission);
            if (requestListener == null && customRationaleListener == null && pageListener == null && last != null) {
                requestListener = last.requestListener;
                customRationaleListener = last.customRationaleListener;
                pageListener = last.pageListener;
            } else {
                BY_PERMISSION.put(permission, this);
            }
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                if (requestListener != null) {
                    requestListener.permissionGranted(code);
                }
            } else if (!onRationale && rationaleDue(activity, fragment, permission)) {
                if (customRationaleListener != null) {
                    customRationaleListener.permissionCustomRationale(code);
                } else if (requestListener != null) {
                    requestListener.permissionRationale(code);
                }
            } else {
                BY_CODE.put(code, this);
                if (fragment != null) {
                    fragment.requestPermissions(new String[]{permission}, code);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
                }
            }
        }
    }
}
