package com.quatetra.sdk.flow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatetra.common.util.NetworkUtils;
import com.quatetra.sdk.impl.QiyuSdkImpl2;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.self.ui.update.UpdateDialogFragment;
import com.quatetra.sdk.self.ui.update.UpdateNoWifiDialogFragment;

/**
 * Handles the user's choice in the update dialog of the version check flow.
 */
public class VersionUpdateHandler implements UpdateDialogFragment.Listener {

    public final VersionInfo versionInfo;
    public final FlowController.VersionCheckFlow flow;

    public VersionUpdateHandler(FlowController.VersionCheckFlow versionCheckFlow, VersionInfo versionInfo) {
        this.flow = versionCheckFlow;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClose() {
        // Skipping ends the version check flow.
        flow.finishCallback.OnFinish();
    }

    @Override
    public void onUpdate() {
        if (NetworkUtils.isConnectedWifi(flow.context)) {
            // On wifi, the update URL is opened directly with an ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUrl()));
            FlowController.InstanceHolder.instance.getActivity().startActivity(intent);
        } else {
            // Not on wifi: ask again before downloading
            VersionInfo latestVersionInfo = QiyuSdkImpl2.SingletonHolder.instance.initInfo.getVersionInfo();
            FlowController controller = FlowController.InstanceHolder.instance;
            UpdateActionListener handler = new UpdateActionListener(flow, latestVersionInfo);
            controller.listeners.put(UpdateNoWifiDialogFragment.Listener.class, handler);
            UpdateNoWifiDialogFragment fragment = new UpdateNoWifiDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("version_info", latestVersionInfo);
            fragment.setArguments(bundle);
            FlowController.showDialog(controller, fragment);
        }
    }

}
