/*
 * Explains why one runtime permission is needed and requests it once the dialog is resumed. The
 * permission name comes from newInstance. onViewCreated sets a shared title plus a detail text
 * chosen for that permission, and onResume issues the system request. The result callback then
 * tells the host through Listener.onResult without passing any grant data.
 */
package com.quatetra.sdk.self.ui.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialogFragment;

/**
 * Marks the class as using API level 23 (M) calls, since requestPermissions belongs to the runtime
 * permission model that starts there.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SinglePermissionDialogFragment extends BaseDialogFragment {
    private static final String ARG_PERMISSION = "permission";

    private String mPermission;
    private Listener mListener;
    private boolean mIsRequested;

    public static SinglePermissionDialogFragment newInstance(String permission) {
        SinglePermissionDialogFragment fragment = new SinglePermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERMISSION, permission);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_permission_single";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPermission = getArguments().getString(ARG_PERMISSION);
        mListener = getListener(Listener.class);

        TextView titleView = findViewById("tv_title");
        TextView detailView = findViewById("tv_detail");

        Context ctx = titleView.getContext();
        titleView.setText(ResourceUtils.getString(ctx, "qy2_request_permission_tips1"));
        // Only the phone-state and storage-write permissions have a detail text; any other
        // permission leaves tv_detail as the layout defines it.
        switch (mPermission) {
            case Manifest.permission.READ_PHONE_STATE:
                detailView.setText(ResourceUtils.getString(ctx, "qy2_device_permission_tips1"));
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                detailView.setText(ResourceUtils.getString(ctx, "qy2_storage_permission_tips1"));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system permission prompt pauses this fragment and then resumes it, so the flag stops
        // onResume from requesting again each time the fragment comes back.
        if (!mIsRequested) {
            requestPermissions(new String[]{mPermission}, 1);
        }
        mIsRequested = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether the permission was granted or denied; the request code and grant results
        // are not passed on, so onResult only signals that the request finished.
        mListener.onResult();
    }

    public interface Listener {
        void onResult();
    }
}
