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
        int width = view.getWidth();
        int height = view.getHeight();
        owner.screenSize[0] = width;
        owner.screenSize[1] = height;
        owner.windowManager.addView(owner.container, owner.layoutParams);
    }
}
