/*
 * Asks for confirmation before an update downloads over a non-WIFI network, quoting the download
 * size from the VersionInfo argument. The exit button's label depends on whether the update is
 * forced, but it calls the Listener's onCancel either way. The update button calls onUpdate.
 */
package com.quatetra.sdk.self.ui.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.self.BaseDialogFragment;

import java.util.Locale;

public class UpdateNoWifiDialogFragment extends BaseDialogFragment {

    private static final String ARGS_VERSION_INFO = "version_info";

    private Listener mListener;

    /**
     * The VersionInfo travels as a Parcelable argument, so the fragment can be recreated from its
     * arguments alone.
     */
    public static UpdateNoWifiDialogFragment newInstance(VersionInfo versionInfo) {
        UpdateNoWifiDialogFragment fragment = new UpdateNoWifiDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_VERSION_INFO, versionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListener = getListener(Listener.class);

        VersionInfo versionInfo = getArguments().getParcelable(ARGS_VERSION_INFO);
        final Context context = view.getContext();

        Button btnExit = findViewById("btn_exit");
        TextView tvContent = findViewById("tv_content");

        // getSize is inserted through %s, so it is shown as whatever string it formats to, with no
        // unit added here.
        tvContent.setText(String.format(
                Locale.CHINA, "您正在使用非WIFI网络，当前为下载需要%s流量是否继续？",
                versionInfo.getSize()));
        // Only the label differs between the cases: forced updates show the exit-game text and
        // optional ones the don't-update text, both looked up by resource name.
        if (versionInfo.isForcedUpdate()) {
            btnExit.setText(ResourceUtils.getString(context, "qy2_exit_game"));
        } else {
            btnExit.setText(ResourceUtils.getString(context, "qy2_dont_update"));
        }
        // The same callback serves both cases, so the host must tell a forced cancel from an
        // optional one itself.
        btnExit.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onCancel();
            }
        });
        Button btnUpdate = findViewById("btn_update");
        // A plain OnClickListener, unlike the filtered listener on the exit button.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUpdate();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_update_no_wifi";
    }

    public interface Listener {

        void onCancel();

        void onUpdate();
    }
}
