/*
 * Starts the camera app from whichever host it was built with, and turns the picture it returns
 * into a Bitmap and a URI string for an OnImageListener. takePhoto launches the capture under
 * REQUEST_TAKE_PHOTO. The host must pass its own onActivityResult arguments to onActivityResult,
 * which checks that code, crops when asked and calls the listener. saveBitmap can then keep the
 * result as a JPEG in the cache directory. Exactly one of activity and fragment is set, and that
 * one launches the camera and receives the result.
 */
package com.selvolio.xunbao.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera for an activity or a fragment and hands back the picture,
 * cropped to a centred square when cropping is on.
 */
public class FragmentPresenter {

    /**
     * onActivityResult ignores every request code but this one, so a host's other requests must
     * use codes other than 101.
     */
    public static final int REQUEST_TAKE_PHOTO = 101;

    private final Activity activity;
    private final Fragment fragment;
    private boolean cropEnabled;

    public interface OnImageListener {
        void onImageResult(Bitmap bitmap, String uri);
    }

    public FragmentPresenter(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public FragmentPresenter(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void init(boolean crop) {
        setCropEnabled(crop);
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void takePhoto(String name) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launching through the fragment makes the result arrive at the fragment's
        // onActivityResult rather than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, OnImageListener listener) {
        // Any other request, a cancelled capture or a missing result intent ends here, and the
        // listener is never called.
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // No output file is put on the intent, so the picture is read from the result's "data"
        // extra; when that extra is absent nothing is reported.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            return;
        }
        if (cropEnabled) {
            // Example: a 160x120 picture gives size 120 and origin (20, 0); for 161x120 the offset
            // is still 20 by integer division, so the extra column falls on the right.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        // The URI string is empty, never null, when the result carries no data URI.
        listener.onImageResult(bitmap, data.getData() == null ? "" : data.getData().toString());
    }

    /**
     * Writes the bitmap as a JPEG into the cache dir and returns the file's path, or null when it
     * cannot be written.
     */
    public String saveBitmap(Bitmap bitmap) {
        Context context = fragment != null ? fragment.getContext() : activity;
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The timestamp in the name keeps each saved photo in its own file; the JPEG quality is
        // 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
