/*
 * Handles the buttons of the no-Wi-Fi update dialog for a version-check flow. Cancel exits through
 * the controller's callback when the update is forced, and otherwise finishes the flow so it can
 * continue. Update opens the version URL with an ACTION_VIEW intent.
 */
package com.quatetra.sdk.flow;

import android.content.Intent;
import android.net.Uri;

import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.self.ui.update.UpdateNoWifiDialogFragment;

public class UpdateActionListener implements UpdateNoWifiDialogFragment.Listener {
    public final VersionInfo versionInfo;
    public final FlowController.VersionCheckFlow flow;

    public UpdateActionListener(FlowController.VersionCheckFlow flow, VersionInfo info) {
        this.flow = flow;
        versionInfo = info;
    }

    @Override
    public void onCancel() {
        // A forced update cannot be skipped, so cancelling ends the app instead of continuing.
        boolean forcedUpdate = versionInfo.isForcedUpdate();
        if (forcedUpdate) {
            FlowController controller = FlowController.InstanceHolder.instance;
            controller.callback.exit();
        } else {
            flow.finishCallback.OnFinish();
        }
    }

    @Override
    public void onUpdate() {
        // The flow is not finished here; the opened URL is left to the system's handler for it.
        Uri url = Uri.parse(versionInfo.getUrl());
        Intent view = new Intent(Intent.ACTION_VIEW, url);
        FlowController.InstanceHolder.instance.getActivity().startActivity(view);
    }
}
