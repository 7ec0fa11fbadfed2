/*
 * Hosts a FloatingView in a FrameLayout that is added as its own window over the current Activity,
 * and turns the view's move, show and hide callbacks into WindowManager layout updates. The
 * constructor measures the view once and fixes that size for the window. addView must run for an
 * Activity before the callbacks can act, because it creates mManager and mLp; it also records the
 * decor view size in mLayoutSize once that view is laid out. The callbacks share mLp, mManager and
 * mLayoutSize with addView and removeView, and removeView detaches the window.
 */
package com.quatetra.sdk.self.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * {@link WindowManager}适配器。
 */
public class FloatingViewWmAdapter {

    /**
     * Width and height of the Activity's decor view, recorded when the window is added; both are 0
     * until then.
     */
    private final int[] mLayoutSize = new int[2];
    /**
     * Measured width and height of the floating view; the window's full size, and halved when
     * hidden.
     */
    private final int[] mViewSize;
    private final FrameLayout mRoot;
    private final FloatingView mFloatingView;
    /**
     * Callbacks from the FloatingView; pos and layoutSize are reused, so each call overwrites and
     * returns the same array.
     */
    private final FloatingView.ViewPropertyListener mViewPropertyListener = new FloatingView.ViewPropertyListener() {
        private final float[] pos = new float[2];
        private final float[] layoutSize = new float[2];

        @Override
        public void setPosition(float x, float y) {
            // 可能在执行该方法时窗口已被移除
            if (mRoot == null || !mRoot.isAttachedToWindow()) {
                return;
            }

            // Coordinates are pixels from the top-start corner, because addView sets that gravity.
            mLp.x = Math.round(x);
            mLp.y = Math.round(y);

            // 限制窗口不超过父窗口
            if (mLp.x < 0) {
                mLp.x = 0;
            } else if (mLp.x > mLayoutSize[0] - mRoot.getWidth()) {
                mLp.x = mLayoutSize[0] - mRoot.getWidth();
            }

            if (mLp.y < 0) {
                mLp.y = 0;
            } else if (mLp.y > mLayoutSize[1] - mRoot.getHeight()) {
                mLp.y = mLayoutSize[1] - mRoot.getHeight();
            }

            mManager.updateViewLayout(mRoot, mLp);
        }

        @Override
        public float[] getPosition() {
            pos[0] = mLp.x;
            pos[1] = mLp.y;
            return pos;
        }

        @Override
        public float[] getLayoutSize() {
            layoutSize[0] = mLayoutSize[0];
            layoutSize[1] = mLayoutSize[1];
            return layoutSize;
        }

        @Override
        public void show() {
            // The translations are cleared because the window returns to the view's full measured
            // size.
            mFloatingView.setX(0);
            mFloatingView.setY(0);
            mLp.width = mViewSize[0];
            mLp.height = mViewSize[1];
            mManager.updateViewLayout(mRoot, mLp);
        }

        @Override
        public void onHidden() {
            if (mManager == null || !mRoot.isAttachedToWindow()) {
                // 可能在执行该方法时窗口已被移除
                return;
            }

            // The visible part is half the view plus 4 px, so a 120 px view leaves a 64 px strip.
            switch (mFloatingView.getRegion()) {
                // LEFT and TOP only shrink the window in place, so whatever lies past the narrower
                // edge is clipped.
                case FloatingViewConstraint.Region.LEFT:
                    // 隐藏到最左边
                    mLp.width = mViewSize[0] / 2 + 4;
                    mManager.updateViewLayout(mRoot, mLp);
                    break;
                case FloatingViewConstraint.Region.TOP:
                    // 隐藏到最上面
                    mLp.height = mViewSize[1] / 2 + 4;
                    mManager.updateViewLayout(mRoot, mLp);
                    break;
                case FloatingViewConstraint.Region.RIGHT:
                    // 隐藏到最右边
                    mFloatingView.setX(0);
                    mLp.width = mViewSize[0] / 2 + 4;
                    mLp.x = mLayoutSize[0] - mLp.width;
                    mManager.removeViewImmediate(mRoot);
                    mManager.addView(mRoot, mLp);
                    break;
                case FloatingViewConstraint.Region.BOTTOM:
                    // 隐藏到最下面
                    mFloatingView.setY(0);
                    mLp.height = mViewSize[1] / 2 + 4;
                    // Same as RIGHT on the vertical axis: layout 1920 and view 120 give height 64
                    // and y 1856.
                    mLp.y = mLayoutSize[1] - mLp.height;
                    mManager.removeViewImmediate(mRoot);
                    mManager.addView(mRoot, mLp);
                    break;
            }
        }
    };
    /**
     * Comes from the Activity passed to addView and is replaced when that Activity changes.
     */
    private WindowManager mManager;
    /**
     * Rebuilt on each Activity change; only x and y carry over.
     */
    private WindowManager.LayoutParams mLp;
    /**
     * Activity identity as its toString(); null after removeView, which also makes a pending post
     * skip adding.
     */
    private String mActivityId;

    /**
     * The listener is set first, then the view is measured with UNSPECIFIED specs so it reports
     * its own size, which then sizes its slot in the root.
     */
    public FloatingViewWmAdapter(Context context, FloatingView floatingView) {
        floatingView.setViewPropertyListener(mViewPropertyListener);

        floatingView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mViewSize = new int[]{floatingView.getMeasuredWidth(), floatingView.getMeasuredHeight()};

        mRoot = new FrameLayout(context);
        floatingView.setLayoutParams(new FrameLayout.LayoutParams(mViewSize[0], mViewSize[1]));
        mRoot.addView(floatingView);
        mFloatingView = floatingView;
    }

    public void addView(Activity activity) {
        String activityId = activity.toString();
        // A repeat call for the same Activity does nothing, so the window is not rebuilt.
        if (activityId.equals(mActivityId)) {
            return;
        }

        // activity改变时需要移除旧窗口并重新获取WindowManager
        mActivityId = activityId;
        // The window is detached at once so the root is free to be added through the new
        // Activity's manager.
        if (mManager != null && mRoot.isAttachedToWindow()) {
            mManager.removeViewImmediate(mRoot);
        }
        mManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // The last position is kept; the first addView starts at 0,0.
        int x = mLp != null ? mLp.x : 0;
        int y = mLp != null ? mLp.y : 0;
        mLp = new WindowManager.LayoutParams();
        // 上次位置
        mLp.x = x;
        mLp.y = y;
        // 设置为包裹内容
        mLp.width = mViewSize[0];
        mLp.height = mViewSize[1];
        // 设置透明背景
        mLp.format = PixelFormat.RGBA_8888;
        // 设置窗口位置
        mLp.gravity = Gravity.TOP | Gravity.START;
        // 设置窗口属性为不获取焦点，不拦截事件
        mLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 依附于activity窗口的子窗口
        mLp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 使用刘海区域
            mLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        View decorView = activity.getWindow().getDecorView();
        // Posted so the decor view has been laid out and reports its real size. The run uses
        // whichever manager and params are current when it executes. The attached check stops
        // several pending posts from adding the window twice, the id check a removeView since.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (mRoot.isAttachedToWindow() || mActivityId == null) {
                    return;
                }
                mLayoutSize[0] = decorView.getWidth();
                mLayoutSize[1] = decorView.getHeight();
                mManager.addView(mRoot, mLp);
            }
        });
    }

    /**
     * Clearing the id first makes any post still pending from addView return without adding, and
     * lets a later addView with the same Activity attach again.
     */
    public void removeView() {
        mActivityId = null;
        if (mManager != null && mRoot.isAttachedToWindow()) {
            mManager.removeView(mRoot);
        }
    }
}
