/*
 * Pairs the floating content view, which supplies a Context, with a presenter recording read
 * strategies.
 */
package com.quatetra.sdk.self.ui.floatingviewcontent;

import android.content.Context;

public interface FvContentContract {

    interface View {

        Context getContext();

    }

    interface Presenter {

        void setStrategyRead(int strategyId);

    }

}
