/*
 * Keeps the policy scroll view in step with the seek bar by turning its fraction into a pixel
 * offset within the content.
 */
package com.quatetra.sdk.policy;

import com.quatetra.sdk.self.widget.SeekBar;

/**
 * Dragging the reading-progress bar scrolls the policy text to the same fraction.
 */
public class ProgressChangeListener implements SeekBar.ProgressListener {
    public final PolicyFragment fragment;

    public ProgressChangeListener(PolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressUpdate(float percent) {
        // The offset is the fraction of the first child's height, truncated: a 2000 px child at
        // 0.25 scrolls to y 500.
        fragment.scrollView.scrollTo(0, (int) (fragment.scrollView.getChildAt(0).getHeight() * percent));
        fragment.scrollView.fling(0);
    }
}
