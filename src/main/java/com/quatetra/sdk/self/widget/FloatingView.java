/*
 * Shows a draggable floating icon with a small dot that, after a pause, slides half off its
 * nearest edge. Touches go to a DoubleFingerGestureDetector: a press stops running animations and
 * restores the view, a drag moves it, a fling starts a FlingAnimator, and a release either counts
 * as a click or snaps the view to its edge. The end of each snap or fling animation, and each
 * click, schedules startHideAnimDelayed, which reads the region from FloatingViewConstraint to
 * pick the hiding side and the dot's corner. All moves go through mViewPropertyListener, which a
 * caller may replace.
 */
package com.quatetra.sdk.self.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatetra.common.util.DoubleFingerGestureDetector;
import com.quatetra.common.util.ResourceUtils;

public class FloatingView extends FrameLayout {

    /**
     * Both the fling target and getRegion use this, so the edge a fling ends on and the hiding
     * side follow the same region rules.
     */
    private static final int CONSTRAINT_TYPE = FloatingViewConstraint.Type.TRAPEZOID;

    private final DoubleFingerGestureDetector mGestureDetector = new DoubleFingerGestureDetector(getContext(), new DoubleFingerGestureDetector.MyGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // This is cancelled before the hide animations because cancel() also runs its
            // onAnimationEnd, which schedules a new hide. The next block then cancels that hide.
            if (mBoundaryAnim != null && mBoundaryAnim.isRunning()) {
                mBoundaryAnim.cancel();
            }

            // mRedDotHideAnim is assigned together with mHideAnim, so it is non-null whenever
            // mHideAnim is.
            if (mHideAnim != null) {
                mHideAnim.cancel();
                mRedDotHideAnim.cancel();
            }

            // With the default listener, show() re-clamps the current x and y. This pulls the view
            // back inside the parent when a cancelled hide left it partly outside.
            mViewPropertyListener.show();
            setRotation(0);

            float[] position = calculateRedDotPosition(FloatingViewConstraint.Region.LEFT);

            mIvDot.setX(position[0]);
            mIvDot.setY(position[1]);
            mIvDot.setAlpha(1);

            return super.onDown(e);
        }

        @Override
        public void onTranslate(float distanceX, float distanceY) {
            setRotation(0);

            float[] currentPos = mViewPropertyListener.getPosition();
            float currentX = currentPos[0];
            float currentY = currentPos[1];

            // setPosition clamps, so dragging past a border pins the view there.
            mViewPropertyListener.setPosition(currentX + distanceX, currentY + distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mFlingEnabled) {
                return false;
            }

            float[] currentPos = mViewPropertyListener.getPosition();
            float currentX = currentPos[0];
            float currentY = currentPos[1];

            float[] layoutSize = mViewPropertyListener.getLayoutSize();
            float[] viewSize = {getWidth(), getHeight()};

            float duration = 0.5f * 1000;

            // The predicted travel is velocity times 0.125 s; e.g. 2000 px/s gives 250 px.
            float x = velocityX * duration * 0.001f / 4;
            float y = velocityY * duration * 0.001f / 4;

            float[] predictPos = {currentX + x, currentY + y};

            // The update listener uses this local, typed as FlingAnimator, because the field is a
            // plain ValueAnimator without calculatePosition.
            FlingAnimator boundaryAnim = new FlingAnimator(CONSTRAINT_TYPE, layoutSize, viewSize, currentPos, predictPos);

            mBoundaryAnim = boundaryAnim;
            mBoundaryAnim.setDuration(1000);
            mBoundaryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    float[] position = boundaryAnim.calculatePosition(progress);
                    mViewPropertyListener.setPosition(position[0], position[1]);
                }
            });
            mBoundaryAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This also runs when the animation is cancelled, since Animator calls
                    // onAnimationEnd after onAnimationCancel.
                    startHideAnimDelayed(2000);
                }
            });
            mBoundaryAnim.start();

            return true;
        }

        @Override
        public void onActionUp(boolean isFling) {
            float[] viewSize = {getWidth(), getHeight()};
            float[] start = mViewPropertyListener.getPosition();
            float[] end = FloatingViewConstraint.getEdgePosition(FloatingViewConstraint.Type.TRAPEZOID, mViewPropertyListener.getLayoutSize(), viewSize, start[0], start[1]);

            if (!isFling) {
                // 与贴边位置的距离小于2像素时视为点击
                float dx = end[0] - start[0];
                float dy = end[1] - start[1];

                double distance = Math.sqrt(dx * dx + dy * dy);

                // The view is within 2 px of its snap target. E.g. an icon resting at x = 0 in the
                // LEFT region gives distance 0, so tapping a docked icon is a click and nothing
                // animates.
                if (distance < 2) {
                    // 点击事件
                    performClick();
                    // 2秒后开始隐藏动画
                    startHideAnimDelayed(2000);

                    return;
                }
            } else {
                // 甩动的行为交给FlingAnimator处理
                if (mBoundaryAnim != null && mBoundaryAnim.isRunning()) {
                    return;
                }
            }

            mBoundaryAnim = ValueAnimator.ofFloat(0, 1);
            mBoundaryAnim.setDuration(1000);
            mBoundaryAnim.setInterpolator(new DecelerateInterpolator());
            mBoundaryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();

                    // E.g. start (500,800), end (0,800) and progress 0.5 give (250,800).
                    float x = start[0] + (end[0] - start[0]) * progress;
                    float y = start[1] + (end[1] - start[1]) * progress;

                    mViewPropertyListener.setPosition(x, y);
                }
            });
            mBoundaryAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startHideAnimDelayed(2000);
                }
            });
            mBoundaryAnim.start();
        }
    });

    /**
     * These are pixel sizes rounded from the qy2_dp_60 and qy2_dp_10 dimensions. The first sizes
     * the icon and the dot's orbit; the second sizes the dot.
     */
    private final int mDp60;
    private final int mDp10;
    private final ImageView mIvDot;

    private ViewPropertyAnimator mHideAnim;
    /**
     * Holds either a FlingAnimator or a plain snap animator, whichever started last.
     */
    private ValueAnimator mBoundaryAnim;
    private ValueAnimator mRedDotHideAnim;

    private ViewPropertyListener mViewPropertyListener = new ViewPropertyListener() {
        // The returned arrays are reused, so each getPosition or getLayoutSize call overwrites
        // what an earlier call returned.
        private final float[] position = new float[2];
        private final float[] layoutSize = new float[2];

        @Override
        public void setPosition(float x, float y) {
            float[] clipBounds = getLayoutSize();

            // Keeps the view fully inside the parent, with x in 0..parentWidth - width; e.g.
            // 0..1020 for a 60 px view in a 1080 px parent.
            if (x < 0) {
                x = 0;
            } else if (x > clipBounds[0] - getWidth()) {
                x = clipBounds[0] - getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y > clipBounds[1] - getHeight()) {
                y = clipBounds[1] - getHeight();
            }

            setX(x);
            setY(y);
        }

        @Override
        public float[] getPosition() {
            position[0] = getX();
            position[1] = getY();

            return position;
        }

        @Override
        public float[] getLayoutSize() {
            // Without a parent, the last size read is returned, or zeros if none was ever read.
            if (getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();

                layoutSize[0] = parent.getWidth();
                layoutSize[1] = parent.getHeight();
            }

            return layoutSize;
        }

        @Override
        public void show() {
            setPosition(getX(), getY());
        }

        @Override
        public void onHidden() {
            // 什么都不做
        }
    };
    /**
     * Calls onHidden only when the hide animation ends on its own. Cancel sets the flag before
     * onAnimationEnd runs, and the next start clears it.
     */
    private final AnimatorListenerAdapter mHideAnimListener = new AnimatorListenerAdapter() {
        private boolean isCanceled;

        @Override
        public void onAnimationStart(Animator animation) {
            isCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isCanceled) {
                mViewPropertyListener.onHidden();
            }
        }
    };
    private boolean mFlingEnabled = true;

    public FloatingView(Context context) {
        super(context);

        int qy2Dp60 = ResourceUtils.getDimen(context, "qy2_dp_60");
        mDp60 = Math.round(context.getResources().getDimension(qy2Dp60));

        int qy2Dp10 = ResourceUtils.getDimen(context, "qy2_dp_10");
        mDp10 = Math.round(context.getResources().getDimension(qy2Dp10));

        ImageView ivFloating = new ImageView(context);
        ivFloating.setLayoutParams(new LayoutParams(mDp60, mDp60));
        ivFloating.setImageResource(ResourceUtils.getMipmap(context, "qy2_ic_floating_view"));
        addView(ivFloating);

        // The dot is added after the icon and raised in z, so it draws on top of it.
        mIvDot = new ImageView(context);
        mIvDot.setLayoutParams(new LayoutParams(mDp10, mDp10));
        mIvDot.setImageResource(ResourceUtils.getMipmap(context, "qy2_ic_red_dot"));
        mIvDot.setElevation(16);
        mIvDot.setTranslationZ(2);
        addView(mIvDot);

        float[] position = calculateRedDotPosition(FloatingViewConstraint.Region.LEFT);
        mIvDot.setX(position[0]);
        mIvDot.setY(position[1]);

        // The hide is deferred to the message queue instead of being started in the constructor,
        // where the view has no parent or size yet.
        post(new Runnable() {
            @Override
            public void run() {
                startHideAnimDelayed(3000);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Returns the region of the current position under CONSTRAINT_TYPE. It is read at hide time to
     * choose the hiding side.
     */
    int getRegion() {
        float[] viewSize = {getWidth(), getHeight()};

        float[] currentPos = mViewPropertyListener.getPosition();
        float currentX = currentPos[0];
        float currentY = currentPos[1];

        return FloatingViewConstraint.getRegion(CONSTRAINT_TYPE, mViewPropertyListener.getLayoutSize(), viewSize, currentX, currentY);
    }

    private void startHideAnimDelayed(long delay) {
        float[] redDotPosition;

        if (mHideAnim != null) {
            mHideAnim.cancel();
            mRedDotHideAnim.cancel();
        }

        // Each case pushes the view half its width past its region's edge. TOP and BOTTOM also
        // turn it to 90 degrees, and each case picks the dot's corner for that side.
        mHideAnim = animate();
        mHideAnim.setDuration(1000);
        switch (getRegion()) {
            case FloatingViewConstraint.Region.TOP:
                mHideAnim.translationYBy(-getWidth() / 2f);
                mHideAnim.rotation(90f);
                redDotPosition = calculateRedDotPosition(FloatingViewConstraint.Region.LEFT);
                break;
            case FloatingViewConstraint.Region.RIGHT:
                mHideAnim.translationXBy(getWidth() / 2f);
                redDotPosition = calculateRedDotPosition(FloatingViewConstraint.Region.TOP);
                break;
            case FloatingViewConstraint.Region.BOTTOM:
                mHideAnim.translationYBy(getWidth() / 2f);
                mHideAnim.rotation(90f);
                redDotPosition = calculateRedDotPosition(FloatingViewConstraint.Region.TOP);
                break;
            default:
                mHideAnim.translationXBy(-getWidth() / 2f);
                redDotPosition = calculateRedDotPosition(FloatingViewConstraint.Region.LEFT);
                break;
        }
        // Both animations share this delay and the 1 s duration, so the dot changes while the view
        // slides.
        mHideAnim.setStartDelay(delay);
        mHideAnim.setListener(mHideAnimListener);
        mHideAnim.start();

        mRedDotHideAnim = ValueAnimator.ofFloat(0, 1);
        mRedDotHideAnim.setDuration(1000);
        mRedDotHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                // The dot fades out in the first half, jumps to its new corner at the midpoint,
                // then fades in. Progress 0.25 gives alpha 0.5 at the old corner, and 0.75 gives
                // 0.5 at the new one.
                if (progress < 0.5) {
                    mIvDot.setAlpha(2 * (0.5f - progress));
                } else {
                    mIvDot.setX(redDotPosition[0]);
                    mIvDot.setY(redDotPosition[1]);
                    mIvDot.setAlpha(2 * (progress - 0.5f));
                }
            }
        });
        mRedDotHideAnim.setStartDelay(delay);
        mRedDotHideAnim.start();
    }

    /**
     * Returns the dot's top-left within this view. The dot's centre sits on a circle of radius
     * (mDp60 - mDp60/15)/2 around the icon centre: at 1.25π for TOP (top-left), 0.75π for RIGHT
     * (bottom-left), 0.25π for BOTTOM (bottom-right) and otherwise 1.75π (top-right). Screen y
     * grows downward.
     */
    private float[] calculateRedDotPosition(int region) {
        // 红点沿略小于图标的圆周排布
        float orbit = (mDp60 - (mDp60 / 15f)) / 2f;
        float centerX = mDp60 / 2f;
        float centerY = mDp60 / 2f;
        float offsetX = mDp10 / 2f;
        float offsetY = mDp10 / 2f;
        double angle;

        switch (region) {
            case FloatingViewConstraint.Region.TOP:
                angle = Math.PI * 1.25;

                return new float[]{
                        centerX + (float) Math.cos(angle) * orbit - offsetX,
                        centerY + (float) Math.sin(angle) * orbit - offsetY
                };
            case FloatingViewConstraint.Region.RIGHT:
                angle = Math.PI * 0.75;

                return new float[]{
                        centerX + (float) Math.cos(angle) * orbit - offsetX,
                        centerY + (float) Math.sin(angle) * orbit - offsetY
                };
            case FloatingViewConstraint.Region.BOTTOM:
                angle = Math.PI * 0.25;

                return new float[]{
                        centerX + (float) Math.cos(angle) * orbit - offsetX,
                        centerY + (float) Math.sin(angle) * orbit - offsetY
                };
            default:
                // E.g. mDp60 = 60 and mDp10 = 10 give orbit 28, centre 30 and offset 5, so the
                // result is about (30 + 19.8 - 5, 30 - 19.8 - 5) = (44.8, 5.2).
                angle = Math.PI * 1.75;

                return new float[]{
                        centerX + (float) Math.cos(angle) * orbit - offsetX,
                        centerY + (float) Math.sin(angle) * orbit - offsetY
                };
        }
    }

    /**
     * These are hooks a caller can supply to take over moving, measuring and restoring the view
     * and to be told when the hide animation completes. The view reaches them only through
     * mViewPropertyListener.
     */
    public interface ViewPropertyListener {
        void setPosition(float x, float y);

        float[] getPosition();

        float[] getLayoutSize();

        void show();

        void onHidden();
    }

    /**
     * Replaces the default, so keeping the view inside the parent then depends on the new
     * listener.
     */
    public void setViewPropertyListener(ViewPropertyListener viewPropertyListener) {
        mViewPropertyListener = viewPropertyListener;
    }

    public ViewPropertyListener getViewPropertyListener() {
        return mViewPropertyListener;
    }

    public void setRedDotVisible(boolean visible) {
        // INVISIBLE keeps the dot's layout slot, and the hide animations go on updating its alpha
        // and position.
        mIvDot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置是否启用甩动动画
     */
    public void setFlingEnabled(boolean flingEnabled) {
        // When false, onFling returns false and a release snaps the view straight to its edge.
        mFlingEnabled = flingEnabled;
    }
}
