/*
 * A draggable floating ball with a red dot badge, kept inside the parent ViewGroup's width and
 * height. Every touch goes to gestureDetector. A press cancels running animations and brings the
 * ball fully back on screen. A drag moves it through viewPropertyListener. A release either counts
 * as a click or glides toward an edge point from FloatingViewConstraint, and a fling runs a
 * FlingAnimator. Each path ends in slideToEdge, which after a delay pushes half the ball past its
 * nearest side and moves the dot to the corner still visible. moveAnimator, slideAnimator and
 * snapAnimator are shared fields that the next press cancels.
 */
package com.quatetra.sdk.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatetra.common.util.DoubleFingerGestureDetector;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.widget.FlingAnimator;
import com.quatetra.sdk.self.widget.FloatingViewConstraint;

public class FloatingBallView extends FrameLayout
{
    public final ImageView redDot;
    /**
     * Dot side in pixels; half of it is subtracted in getEdgePosition so the dot is centred on the
     * computed point.
     */
    public final int redDotSize;
    /**
     * Ball side length in pixels from a dimension resource; getEdgePosition uses it rather than
     * the measured width.
     */
    public final int size;
    /**
     * The running glide or fling; onDown cancels it, and after a drag onActionUp leaves a running
     * one alone.
     */
    public ValueAnimator moveAnimator;
    /**
     * Receives every event from onTouchEvent, which returns this detector's result unchanged.
     */
    public final DoubleFingerGestureDetector gestureDetector = new DoubleFingerGestureDetector(getContext(), new DoubleFingerGestureDetector.MyGestureListener()
    {

        // On release the nearest edge point is computed first for both cases; hasSlide, supplied
        // by the detector, separates a tap from a drag.
        @Override
        public void onActionUp(boolean hasSlide)
        {
            // 执行到达边缘动画
            float[] viewSize = {getWidth(), getHeight()};
            float[] startPosition = viewPropertyListener.getPosition();
            float[] targetPosition = FloatingViewConstraint.getEdgePosition(FloatingViewConstraint.Type.TRAPEZOID, viewPropertyListener.getBounds(), viewSize, startPosition[0], startPosition[1]);
            // 几乎未移动时视为点击
            if (!hasSlide)
            {
                double distance = Math.sqrt((targetPosition[0] - startPosition[0]) * (targetPosition[0] - startPosition[0]) + (targetPosition[1] - startPosition[1]) * (targetPosition[1] - startPosition[1]));
                // The tap is measured against the edge target, not against the press point. At (0,
                // 100) with target (0, 101) the distance is 1, so it counts as a click and only
                // the delayed half-hide is scheduled. A tap more than 2 px from the edge falls
                // through and glides there instead.
                if (distance < 2)
                {
                    performClick();
                    slideToEdge(FloatingBallView.this , 2000L);
                    return;
                }
            }
            // 正在惯性运动时
            else if (moveAnimator != null && moveAnimator.isRunning())
            {
                // After a drag, a fling that is still running keeps control and schedules its own
                // half-hide when it ends.
                return;
            }

            // Glides from start to target in one second with decelerating easing; each frame
            // interpolates linearly and goes through setPosition, so the ball stays clamped inside
            // the parent.
            moveAnimator = ValueAnimator.ofFloat(0, 1);
            moveAnimator.setDuration(1000);
            moveAnimator.setInterpolator(new DecelerateInterpolator());
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float fraction = (float) animation.getAnimatedValue();
                    viewPropertyListener.setPosition(
                            startPosition[0] + (targetPosition[0] - startPosition[0]) * fraction,
                            startPosition[1] + (targetPosition[1] - startPosition[1]) * fraction
                    );
                }
            });
            moveAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Once at the edge, wait two seconds before half-hiding.
                    slideToEdge(FloatingBallView.this , 2000L);
                }

            });

            moveAnimator.start();
        }

        // A new press stops any glide or fling and any pending or running half-hide, so the ball
        // follows the finger from where it now is.
        @Override
        public boolean onDown(MotionEvent e)
        {
            if (moveAnimator != null && moveAnimator.isRunning())
            {
                moveAnimator.cancel();
            }
            if (slideAnimator != null)
            {
                slideAnimator.cancel();
                // slideToEdge assigns slideAnimator and snapAnimator together, so both are
                // cancelled under the same check.
                snapAnimator.cancel();
            }
            // getX and getY include the half-width translation added by slideToEdge, so
            // re-clamping through setPosition pulls a half-hidden ball fully back inside the
            // parent. The rotation is cleared from the 90 degrees used for top and bottom.
            viewPropertyListener.syncPosition();
            setRotation(0f);
            // 设置红点位置到未变形时候的边角
            float[] startPoint = getEdgePosition(FloatingViewConstraint.Region.LEFT);
            redDot.setX(startPoint[0]);
            redDot.setY(startPoint[1]);
            redDot.setAlpha(1f);
            return super.onDown(e);
        }

        // Drag step: the detector's deltas are added to the current position and clamped by
        // setPosition, and rotation is cleared on every step.
        @Override
        public void onTranslate(float deltaX, float deltaY)
        {
            setRotation(0f);
            float[] position = viewPropertyListener.getPosition();
            viewPropertyListener.setPosition(position[0] + deltaX, position[1] + deltaY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // With fling disabled, no new moveAnimator is started and false is returned.
            if (!flingEnabled)
            {
                return false;
            }
            // 惯性滑行效果
            float[] startPosition = viewPropertyListener.getPosition();
            float startX = startPosition[0];
            float startY = startPosition[1];
            float[] bounds = viewPropertyListener.getBounds();
            float[] viewSize = {getWidth(), getHeight()};
            final float time = 0.001f; // 毫秒换算为秒
            float deceleration = 500f; // 惯性滑动系数
            // 根据速度计算目标位置
            float[] targetPosition = {
                    startX + velocityX * deceleration * time / 4,
                    startY + velocityY * deceleration * time / 4
            };

            // The target is start plus velocity × 500 × 0.001 / 4, that is velocity × 0.125; a
            // fling at 2000 px/s to the right aims 250 px further right. FlingAnimator receives
            // the trapezoid constraint, the parent bounds and the view size along with both
            // points.
            FlingAnimator path = new FlingAnimator(FloatingViewConstraint.Type.TRAPEZOID, bounds, viewSize, startPosition, targetPosition);
            // Stored in moveAnimator so that onDown can cancel it and onActionUp can see that it
            // is running.
            moveAnimator = path;
            moveAnimator.setDuration(1000);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float fraction = (float) animation.getAnimatedValue();
                    // Each animated fraction is turned into a point by the FlingAnimator, and
                    // setPosition still clamps that point.
                    float[] position = path.calculatePosition(fraction);
                    viewPropertyListener.setPosition(position[0], position[1]);
                }
            });
            moveAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    slideToEdge(FloatingBallView.this , 2000L);
                }

            });
            moveAnimator.start();
            return true;

        }

    });

    /**
     * Schedules the half-hide. After delay ms, over one second, the ball translates half its width
     * beyond the side chosen by getRegion. A parallel ValueAnimator with the same delay drives
     * FadeMoveUpdateListener toward the dot's end corner. Earlier slide and snap animations are
     * cancelled first, so only one pair is pending.
     */
    public static void slideToEdge(FloatingBallView view , long delay )
    {
        // 移动到边缘
        if (view.slideAnimator != null)
        {
            view.slideAnimator.cancel();
            view.snapAnimator.cancel();
        }
        // animate() returns the view's own ViewPropertyAnimator; the By calls add half the width
        // to the current translation instead of replacing it.
        view.slideAnimator = view.animate().setDuration(1000);
        // getRegion classifies the current position, and each case also picks the dot spot for the
        // slid state.
        final int region = view.getRegion();
        float[] endPoint;
        switch (region)
        {
            case FloatingViewConstraint.Region.TOP:
                view.slideAnimator.translationYBy(-view.getWidth() / 2f);
                view.slideAnimator.rotation(90);
                endPoint = view.getEdgePosition(FloatingViewConstraint.Region.LEFT);
                break;
            case FloatingViewConstraint.Region.RIGHT:
                view.slideAnimator.translationXBy(view.getWidth() / 2f);
                endPoint = view.getEdgePosition(FloatingViewConstraint.Region.TOP);
                break;
            case FloatingViewConstraint.Region.BOTTOM:
                view.slideAnimator.translationYBy(view.getWidth() / 2f);
                view.slideAnimator.rotation(90);
                endPoint = view.getEdgePosition(FloatingViewConstraint.Region.TOP);
                break;
            // Left and any region not listed above move half a width to the left.
            default:
                view.slideAnimator.translationXBy( - view.getWidth() / 2f );
                endPoint = view.getEdgePosition(FloatingViewConstraint.Region.LEFT);
                break;
        }
        // The slide and the dot animation share the delay and the one-second duration, so they run
        // in step.
        view.slideAnimator.setStartDelay(delay);
        view.slideAnimator.setListener(view.slideListener);
        view.slideAnimator.start();
        // 设置红点到变形时候的边角
        view.snapAnimator = ValueAnimator.ofFloat(0, 1);
        view.snapAnimator.setDuration(1000);
        view.snapAnimator.addUpdateListener(new FadeMoveUpdateListener(view, endPoint));
        view.snapAnimator.setStartDelay(delay);
        view.snapAnimator.start();
    }

    public ViewPropertyAnimator slideAnimator;
    /**
     * Reports a finished half-hide through viewPropertyListener.onSlideFinished only when the
     * slide ran to its end. Cancel sets the flag before the end callback fires, and
     * onAnimationStart clears it, so a later uncancelled slide still reports.
     */
    public final AnimatorListenerAdapter slideListener = new AnimatorListenerAdapter()
    {
        private boolean hasCancel;
        @Override
        public void onAnimationCancel(Animator animation)
        {
            hasCancel = true;
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (!hasCancel)
            {
                viewPropertyListener.onSlideFinished();
            }

        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            hasCancel = false;
        }

    };

    public ValueAnimator snapAnimator;
    /**
     * Default mover that places this view directly with setX and setY inside the parent;
     * setViewPropertyListener can replace it.
     */
    public PositionListener viewPropertyListener = new PositionListener()
    {
        private final float[] position = new float[2];
        private final float[] bounds = new float[2];

        // Clamps to [0, parentWidth − width] and [0, parentHeight − height]. With a 1080 px wide
        // parent and a 180 px ball, x = 1000 becomes 900 and x = −30 becomes 0. The negative check
        // runs first.
        @Override
        public void setPosition(float x, float y)
        {
            final float[] bounds = getBounds();
            if (x < 0)
            {
                x = 0;
            }
            else if (x > bounds[0] - getWidth())
            {
                x = bounds[0] - getWidth();
            }
            if (y < 0)
            {
                y = 0;
            }
            else if (y > bounds[1] - getHeight())
            {
                y = bounds[1] - getHeight();
            }
            setX(x);
            setY(y);
        }

        @Override
        public float[] getPosition()
        {
            // Fills and returns one reused array, so an array held by a caller is overwritten on
            // the next getPosition call.
            position[0] = FloatingBallView.this.getX();
            position[1] = FloatingBallView.this.getY();
            return position;
        }

        @Override
        public void syncPosition()
        {
            // Re-applies the clamp to the current coordinates, for example after a translation
            // moved the view partly outside.
            setPosition(FloatingBallView.this.getX(), FloatingBallView.this.getY());
        }

        @Override
        public float[] getBounds()
        {
            // When detached it returns the last parent size it recorded, or zeros if it never had
            // a parent.
            if (getParent() != null)
            {
                ViewGroup parentView = (ViewGroup) getParent();
                bounds[0] = parentView.getWidth();
                bounds[1] = parentView.getHeight();
            }
            return bounds;
        }

        @Override
        public void onSlideFinished()
        {

        }

    };
    public boolean flingEnabled = true;

    /**
     * Builds the ball image and the red dot as children at their resource sizes, puts the dot at
     * its upper-right spot, and queues the first half-hide.
     */
    public FloatingBallView(Context context)
    {
        super(context);
        size = Math.round(context.getResources().getDimension(ResourceUtils.getDimen(context , "qy2_dp_60")));
        redDotSize = Math.round(context.getResources().getDimension(ResourceUtils.getDimen(context , "qy2_dp_10")));
        ImageView ballView = new ImageView(context);
        ballView.setLayoutParams(new LayoutParams(size, size));
        ballView.setImageResource(ResourceUtils.getMipmap(context , "qy2_ic_floating_view"));
        addView(ballView);
        redDot = new ImageView(context);
        redDot.setLayoutParams(new LayoutParams(redDotSize, redDotSize));
        redDot.setImageResource(ResourceUtils.getMipmap(context , "qy2_ic_red_dot"));
        // Elevation and translation Z raise the dot above the ball image, so the dot draws on top.
        redDot.setElevation(16.0f);
        redDot.setTranslationZ(2.0f);
        addView(redDot);

        // 设置红点到变形时候的边角
        float[] startPoint = getEdgePosition(FloatingViewConstraint.Region.LEFT);
        redDot.setX(startPoint[0]);
        redDot.setY(startPoint[1]);
        // Posting defers the first half-hide to the message queue, after construction has
        // finished, with a three-second delay.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                slideToEdge(FloatingBallView.this , 3000L);
            }

        });
    }

    /**
     * Returns the dot's top-left position on a circle inset inside the ball, in the ball's
     * coordinates. For size 150 the dot width is 10, the radius 70 and the centre 75. LEFT uses
     * 7π/4, giving about (124.5 − offset, 25.5 − offset), the upper right. TOP gives the upper
     * left, RIGHT the lower left and BOTTOM the lower right.
     */
    public final float[] getEdgePosition(int region)
    {
        final float floatBallWidth = size;
        final float dotWidth = floatBallWidth / 15.0f;
        final float radius = (floatBallWidth - dotWidth) / 2;
        final float centerX = floatBallWidth / 2;
        final float centerY = floatBallWidth / 2;
        final float offset = redDotSize / 2f;
        final double START_ANGLE1 = 3.9269908169872414; // 5π/4
        final double START_ANGLE2 = 2.356194490192345;  // 3π/4
        final double START_ANGLE3 = 0.7853981633974483; // π/4
        final double START_ANGLE4 = 5.497787143782138;  // 7π/4
        float[] startPoint;
        switch (region)
        {
            case FloatingViewConstraint.Region.TOP:
                startPoint = new float[]{
                        (float) Math.cos(START_ANGLE1) * radius + centerX - offset,
                        (float) Math.sin(START_ANGLE1) * radius + centerY - offset
                };
                break;
            case FloatingViewConstraint.Region.RIGHT:
                startPoint = new float[]{
                        (float) Math.cos(START_ANGLE2) * radius + centerX - offset,
                        (float) Math.sin(START_ANGLE2) * radius + centerY - offset
                };
                break;
            case FloatingViewConstraint.Region.BOTTOM:
                startPoint = new float[]{
                        (float) Math.cos(START_ANGLE3) * radius + centerX - offset,
                        (float) Math.sin(START_ANGLE3) * radius + centerY - offset
                };
                break;
            default:
                startPoint = new float[]{
                        (float) Math.cos(START_ANGLE4) * radius + centerX - offset,
                        (float) Math.sin(START_ANGLE4) * radius + centerY - offset
                };
                break;
        }
        return startPoint;
    }

    /**
     * Region of the current position relative to the parent, under the same trapezoid constraint
     * used for edge targets.
     */
    public int getRegion()
    {
        float[] viewSize = {getWidth(), getHeight()};
        float[] startPosition = viewPropertyListener.getPosition();
        return FloatingViewConstraint.getRegion(FloatingViewConstraint.Type.TRAPEZOID, viewPropertyListener.getBounds(), viewSize, startPosition[0], startPosition[1]);
    }

    public PositionListener getViewPropertyListener()
    {
        return viewPropertyListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    public void setFlingEnabled(boolean enabled)
    {
        flingEnabled = enabled;
    }

    /**
     * INVISIBLE hides the dot but keeps it in the layout.
     */
    public void setRedDotVisible(boolean visible)
    {
        redDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Every drag, glide, fling and clamp goes through this listener, so replacing it changes how
     * all of them move the view.
     */
    @SuppressWarnings("unused")
    public void setViewPropertyListener(PositionListener listener)
    {
        viewPropertyListener = listener;
    }

    public interface PositionListener
    {
        void setPosition(float x, float y);

        float[] getPosition();

        void syncPosition();

        float[] getBounds();

        void onSlideFinished();
    }
}
