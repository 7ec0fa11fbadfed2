package com.quatetra.sdk.flow;

public class ChainedFinishCallback implements FlowController.BaseFlow.FinishCallback {

    public final FlowController.BaseFlow.FinishCallback callback;
    public final FlowController owner;

    public ChainedFinishCallback(FlowController owner, FlowController.BaseFlow.FinishCallback finishCallback) {
        this.owner = owner;
        this.callback = finishCallback;
    }

    @Override
    public void OnFinish() {
        // The owner's current fragment is dismissed before the wrapped callback runs.
        FlowController.dismissCurrent(owner);
        callback.OnFinish();
    }


}
