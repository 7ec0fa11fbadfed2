/*
 * Custom view that draws one thumb drawable along its longer side at a position held as a fraction
 * from 0 to 1, and lets the user drag it. onSizeChanged picks the axis, onDraw places the thumb
 * from that fraction, and onTouchEvent turns drags into setProgress calls that also notify the
 * listener.
 */
package com.quatetra.sdk.self.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetra.common.util.ResourceUtils;

/**
 * 自定义进度条控件。
 */
public class SeekBar extends View {

    private boolean mIsVertical;
    private float mPercent;
    private Drawable mDrawable;
    private ProgressListener mProgressListener;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb drawable is looked up by resource name through ResourceUtils.
        final int seekBarResourceId = ResourceUtils.getDrawable(context, "qy2_scroll_bar");
        final Drawable seekBarDrawable = context.getDrawable(seekBarResourceId);
        setDrawable(seekBarDrawable);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A square view counts as horizontal.
        mIsVertical = width < height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int drawableLength;
        final int allLength;
        if (mIsVertical) {
            drawableLength = mDrawable.getIntrinsicHeight();
            // The track excludes the thumb length, so 1 puts the thumb's end at the view's edge:
            // height 500, thumb 100 and fraction 0.5 give top 200.
            allLength = getHeight() - drawableLength;
            final int top = (int) (allLength * mPercent);
            // Across the track the thumb spans the view minus padding.
            mDrawable.setBounds(getPaddingStart(), top, getWidth() - getPaddingEnd(), top + drawableLength);
        } else {
            drawableLength = mDrawable.getIntrinsicWidth();
            allLength = getWidth() - drawableLength;
            final int left = (int) (allLength * mPercent);
            mDrawable.setBounds(left, getPaddingTop(), left + drawableLength, getHeight() - getPaddingBottom());
        }
        mDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandle = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                final Rect bounds = mDrawable.getBounds();
                // Only the coordinate along the track is tested; the other uses the thumb's
                // centre. Returning false for a miss means the view gets no further events of that
                // gesture.
                if (mIsVertical && bounds.contains(bounds.centerX(), (int) y)) {
                    isHandle = true;
                } else if (!mIsVertical && bounds.contains((int) x, bounds.centerY())) {
                    isHandle = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float percent;
                if (mIsVertical) {
                    // The fraction uses the full length, not the track: touch y 250 of 500 gives
                    // 0.5, so the thumb's top goes to 200.
                    percent = event.getY() / getHeight();
                } else {
                    percent = event.getX() / getWidth();
                }
                setProgress(percent);
                if (mProgressListener != null) {
                    // The listener gets the clamped value.
                    mProgressListener.onProgressUpdate(mPercent);
                }
                isHandle = true;
                break;
            case MotionEvent.ACTION_UP:
                isHandle = true;
                break;
            default:
                isHandle = true;
                break;
        }
        return isHandle;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * Out-of-range values are clamped, so 1.3 becomes 1 and -0.2 becomes 0; invalidate redraws the
     * thumb.
     */
    public void setProgress(float percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }
        mPercent = percent;
        invalidate();
    }

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public interface Marker {
    }

    public interface ProgressListener {
        void onProgressUpdate(float percent);
    }
}
