package com.quatetra.sdk.flow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatetra.common.util.NetworkUtils;
import com.quatetra.sdk.impl.QiyuSdkImpl2;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.update.UpdateDialogFragment;
import com.quatetra.sdk.update.UpdateDialogFragment2;

/**
 * Handles the user's choice in the update dialog of the version check flow.
 */
public class VersionUpdateHandler implements UpdateDialogFragment.UpdateCallback {

    public final VersionInfo versionInfo;
    public final FlowController.VersionCheckFlow flow;

    public VersionUpdateHandler(FlowController.VersionCheckFlow versionCheckFlow, VersionInfo versionInfo) {
        this.flow = versionCheckFlow;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onSkip() {
        // Skipping ends the version check flow.
        flow.finishCallback.OnFinish();
    }

    @Override
    public void onUpdate() {
        if (NetworkUtils.isConnectedWifi(flow.context)) {
            // On wifi, the update URL is opened directly with an ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUrl()));
            flow.controller.getActivity().startActivity(intent);
        } else {
            // Not on wifi: ask again before downloading
            VersionInfo latestVersionInfo = QiyuSdkImpl2.Holder.INSTANCE.initResult.getVersionInfo();
            FlowController controller = flow.controller;
            NonWifiUpdateHandler handler = new NonWifiUpdateHandler(flow, latestVersionInfo);
            controller.callbacks.put(UpdateDialogFragment2.Callback.class, handler);
            UpdateDialogFragment2 fragment = new UpdateDialogFragment2();
            Bundle bundle = new Bundle();
            bundle.putParcelable("version_info", latestVersionInfo);
            fragment.setArguments(bundle);
            FlowController.showFragment(flow.controller, fragment);
        }
    }

}
