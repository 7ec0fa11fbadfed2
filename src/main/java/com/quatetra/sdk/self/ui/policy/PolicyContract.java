/*
 * Pairs a view that shows policy text with a presenter that loads it by type.
 */
package com.quatetra.sdk.self.ui.policy;

import android.content.Context;

public interface PolicyContract {
    interface View {
        void showPolicy(String content);
    }

    interface Presenter {
        void loadPolicy(Context ctx, String type);
    }
}
