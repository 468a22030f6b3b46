/*
 * Asks the system for a set of permissions and reports the outcome once, through a fragment that
 * has no view. newInstance puts the permissions and config into the arguments and keeps the
 * listener in a field. start adds the fragment, and onCreate finds the permissions still missing,
 * then either reports success at once or starts one request. onRequestPermissionsResult sorts the
 * refusals and may ask again when the config forces all permissions; otherwise it removes the
 * fragment and reports failure.
 */
package cn.galrovex.basic.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A headless fragment that asks for the permissions not yet granted and reports to the listener,
 * then removes itself.
 */
public class GalroVexPermissionFragment extends Fragment {

    private static final String TAG = "galrovex_permission";
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_CONFIG = "config";
    private static final int REQUEST_CODE = 1024;

    /**
     * Held only in this field, not in the arguments; each report checks it for null first.
     */
    private GalroVexPermissionListener galroVexPermissionListener;
    private GalroVexPermissionConfig galroVexPermissionConfig;
    private String[] permissions;

    public static GalroVexPermissionFragment newInstance(String[] permissions, GalroVexPermissionListener listener, GalroVexPermissionConfig config) {
        GalroVexPermissionFragment fragment = new GalroVexPermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putParcelable(ARG_CONFIG, config);
        fragment.setArguments(args);
        fragment.galroVexPermissionListener = listener;
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the fragment be added even after the activity has saved its
     * state; onCreate runs when the transaction executes.
     */
    public void start(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getArguments().getStringArray(ARG_PERMISSIONS);
        galroVexPermissionConfig = getArguments().getParcelable(ARG_CONFIG);
        requestNeeded(neededPermissions());
    }

    private List<String> neededPermissions() {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        return needed;
    }

    /**
     * The removal is scheduled before requestSuccess is called, so the listener never sees a
     * lingering fragment.
     */
    private void requestNeeded(List<String> needed) {
        if (needed.isEmpty()) {
            finish();
            if (galroVexPermissionListener != null) {
                galroVexPermissionListener.requestSuccess();
            }
            return;
        }
        requestPermissions(needed.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> refused = new ArrayList<>();
        List<String> refusedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A refusal counts as permanent when the system no longer offers a rationale, as after
            // a denial marked not to ask again.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    refusedForever.add(permissions[i]);
                }
            }
        }
        List<String> needed = neededPermissions();
        boolean force = galroVexPermissionConfig != null && galroVexPermissionConfig.isForceAllPermissionsGranted();
        // Asks again when everything is now granted, which reports success, or when forcing is on
        // and at least one refusal can still be asked. For example, 2 refused with 1 permanent
        // gives 1 < 2 and a new request for every permission still missing. Otherwise the fragment
        // is removed and requestFail gets the missing, refused and permanently refused lists.
        if (needed.isEmpty() || (force && refusedForever.size() < refused.size())) {
            requestNeeded(needed);
            return;
        }
        finish();
        if (galroVexPermissionListener != null) {
            galroVexPermissionListener.requestFail(needed.toArray(new String[0]),
                    refused.toArray(new String[0]), refusedForever.toArray(new String[0]));
        }
    }

    private void finish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
