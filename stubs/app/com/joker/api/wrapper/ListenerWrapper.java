// Stand-in for the Permissions4M library's listener types.
package com.joker.api.wrapper;

import android.content.Intent;

public class ListenerWrapper {
    public interface PermissionRequestListener {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionRationale(int requestCode);
    }

    public interface PermissionCustomRationaleListener {
        void permissionCustomRationale(int requestCode);
    }

    public interface PermissionPageListener {
        void pageIntent(int requestCode, Intent intent);
    }
}
