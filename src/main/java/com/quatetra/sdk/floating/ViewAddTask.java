/*
 * Runnable that adds the helper's container to the window only once. If the container is already
 * attached it does nothing. Otherwise it records the given view's width and height in
 * owner.screenSize, then calls addView with owner.layoutParams.
 */
package com.quatetra.sdk.floating;

import android.view.View;

public class ViewAddTask implements Runnable
{
    public final FloatingViewHelper owner;
    public final View view;

    public ViewAddTask(FloatingViewHelper owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run()
    {
        // 已添加到窗口时不再重复添加
        if (owner.container.isAttachedToWindow())
        {
            return;
        }
        owner.screenSize[0] = view.getWidth();
        owner.screenSize[1] = view.getHeight();
        owner.windowManager.addView(owner.container, owner.layoutParams);
    }
}
