// Stand-in for the unserved XXPermissions library (com.hjq.permissions.XXPermissions): real checks through
// ContextCompat.checkSelfPermission and, for MANAGE_EXTERNAL_STORAGE, Environment.isExternalStorageManager().
// request(): all granted -> onGranted(list, true) at once; otherwise a headless fragment opens the system request
// (the runtime permission dialog, or the all-files-access settings screen) and, once the user has answered or come
// back, checks again: onGranted(list, true) if everything is held by then, else onDenied(missing, false).
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = getDenied(mContext, mPermissions);
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = mPermissions;
        fragment.mCallback = callback;
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    /** Opens the system screen where the permissions can be granted. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        activity.startActivity(settingsIntent(activity, Arrays.asList(permissions)));
    }

    private static Intent settingsIntent(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        if (isManageStorage(permissions)) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    }

    /** Opens the system request and, once the user has answered or come back, checks again and calls back. */
    public static final class RequestFragment extends Fragment {

        private List<String> mPermissions;
        private OnPermissionCallback mCallback;
        private final ActivityResultLauncher<String[]> mRuntimeRequest =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onAnswered());
        private final ActivityResultLauncher<Intent> mSettingsRequest =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAnswered());

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                return; // recreated with its activity: the request is already open
            }
            List<String> denied = getDenied(requireContext(), mPermissions);
            if (isManageStorage(denied)) {
                mSettingsRequest.launch(settingsIntent(requireContext(), denied));
            } else {
                mRuntimeRequest.launch(denied.toArray(new String[0]));
            }
        }

        private void onAnswered() {
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (mCallback == null) {
                return; // recreated with its activity: the caller that waited is gone
            }
            List<String> denied = getDenied(requireContext(), mPermissions);
            if (denied.isEmpty()) {
                mCallback.onGranted(new ArrayList<>(mPermissions), true);
            } else {
                mCallback.onDenied(denied, false);
            }
        }
    }

    private static boolean isManageStorage(List<String> permissions) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGrantedOne(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean isGrantedOne(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            // Before Android 11 all-files access means the two storage permissions.
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
