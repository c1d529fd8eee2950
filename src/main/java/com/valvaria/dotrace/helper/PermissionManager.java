package com.valvaria.dotrace.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * This class is used for asking permission.
 */

public class PermissionManager {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 2;

    /**
     * mRequestCode stays 0 until requestPermissions runs on API 23 or higher, so on older versions
     * only a result with code 0 is matched.
     */
    private Activity mActivity;
    private PermissionCallback mCallback;
    private String[] mPermissions;
    private int mRequestCode;

    public PermissionManager(Activity activity,String[] permissions, PermissionCallback callback) {
        this.mActivity = activity;
        this.mPermissions = permissions;
        this.mCallback = callback;
    }

    /**
     * Check whether all permissions are granted.
     * @return true if none is missing, else false.
     * */
    public boolean isPermissionGranted() {
        // This call also shrinks mPermissions to the ones still missing, so a later request asks
        // only for those.
        return findNeededPermissions().isEmpty();
    }

    /**
     * This is for request permission.
     * */
    public void requestPermissions(int requestCode) {
        // Below API 23 nothing is requested and no callback fires; hasPermission treats everything
        // as granted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(mPermissions, requestCode);
            mRequestCode = requestCode;
        }

    }

    /**
     * Get callback on Activity.onRequestPermissionsResult()
     * */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grantResults passed in are ignored; each permission is checked again through
        // checkSelfPermission instead.
        if (requestCode == mRequestCode) {
            if (isPermissionGranted()) {
                if(mCallback != null) {
                    mCallback.onPermissionCallback(PERMISSIONS_GRANTED);
                }
            } else {
                if(mCallback != null) {
                    mCallback.onPermissionCallback(PERMISSIONS_DENIED);
                }
            }
        }
    }

    /**
     * Get missing permissions among permissions were given.
     * @return List<String> of missing permission.
     * */
    private ArrayList<String> findNeededPermissions() {
        ArrayList<String> needed = new ArrayList<>();

        for (String permission : mPermissions) {
            if (!hasPermission(permission))
                needed.add(permission);
        }

        // This replaces mPermissions with the permissions still missing. Once all are granted it
        // becomes empty, and the list given to the constructor is lost.
        mPermissions = needed.toArray(new String[needed.size()]);
        return needed;
    }

    /**
     * Checks a single permission; below API 23 every permission counts as granted.
     *
     * @param p permission to check.
     * @return whether permission was granted or not.
     */
    private boolean hasPermission(String p) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Interface to communicate with Activity.
     * */
    public interface PermissionCallback {
        void onPermissionCallback(int result);
    }

}
