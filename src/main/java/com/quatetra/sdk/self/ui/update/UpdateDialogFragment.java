/*
 * Presents an available update built from a VersionInfo passed through the fragment arguments. The
 * title shows the version name, the body shows its description, and the update button calls the
 * Listener's onUpdate. For a forced update the close icon is hidden and gets no listener;
 * otherwise it calls onClose.
 */
package com.quatetra.sdk.self.ui.update;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.self.BaseDialogFragment;

import java.util.Locale;

public class UpdateDialogFragment extends BaseDialogFragment {

    private static final String ARGS_VERSION_INFO = "version_info";

    private Listener mListener;

    /**
     * Stores the VersionInfo as a Parcelable argument, so it comes back with the fragment after
     * recreation instead of being held in a field.
     */
    public static UpdateDialogFragment newInstance(VersionInfo versionInfo) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_VERSION_INFO, versionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListener = getListener(Listener.class);

        // Read back from the arguments set in newInstance, since a fragment created another way
        // would have no VersionInfo here.
        VersionInfo versionInfo = getArguments().getParcelable(ARGS_VERSION_INFO);

        TextView tvTitle = findViewById("tv_title");
        TextView tvDetails = findViewById("tv_details");
        Button btnUpdate = findViewById("btn_update");
        ImageView ivClose = findViewById("iv_close");

        tvTitle.setText(String.format(Locale.CHINA, "发现新版本%s", versionInfo.getVersionName()));
        tvDetails.setText(versionInfo.getDescription());
        btnUpdate.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onUpdate();
            }
        });
        // Forced updates hide the close icon, leaving update as the visible action.
        if (!versionInfo.isForcedUpdate()) {
            ivClose.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View v) {
                    mListener.onClose();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_update";
    }

    /**
     * Implemented by the host; onClose is reached only for optional updates.
     */
    public interface Listener {

        void onUpdate();

        void onClose();
    }
}
