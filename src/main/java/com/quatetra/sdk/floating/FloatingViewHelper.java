/*
 * Hosts a floating ball inside a FrameLayout that sits in its own window, and moves and resizes
 * that window as the ball is dragged. The constructor measures the ball once and fixes it to that
 * size. The drag listener then turns ball positions into window coordinates clamped to the screen,
 * and after a slide it docks the window half off an edge. windowManager, layoutParams and
 * screenSize are not set here, so they must be filled in before the listener is called.
 */
package com.quatetra.sdk.floating;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatetra.sdk.self.widget.FloatingViewConstraint;

public class FloatingViewHelper {

  public String label;
  public final FloatingBallView floatView;
  public final FrameLayout container;

  public WindowManager.LayoutParams layoutParams;
  public final int[] viewSize; // 宽高

  public WindowManager windowManager;

  public final int[] screenSize = new int[2]; // 宽高

  public final FloatingBallView.PositionListener dragListener =
      new FloatingBallView.PositionListener() {
        // Both buffers are reused on every call, so the arrays returned by getPosition and
        // getBounds are overwritten by the next call.
        private final float[] positionBuffer = new float[2];
        private final float[] sizeBuffer = new float[2];

        @Override
        public void setPosition(float x, float y) {
          if (container != null && container.isAttachedToWindow()) {
            layoutParams.x = Math.round(x);
            layoutParams.y = Math.round(y);
            // Clamp so the whole container stays on screen: on a 1080-wide screen with a 120-wide
            // container, an x of 1000 becomes 960.
            if (layoutParams.x < 0) {
              layoutParams.x = 0;
            } else if (layoutParams.x > screenSize[0] - container.getWidth()) {
              layoutParams.x = screenSize[0] - container.getWidth();
            }
            if (layoutParams.y < 0) {
              layoutParams.y = 0;
            } else if (layoutParams.y > screenSize[1] - container.getHeight()) {
              layoutParams.y = screenSize[1] - container.getHeight();
            }
            windowManager.updateViewLayout(container, layoutParams);
          }
        }

        @Override
        public float[] getPosition() {
          positionBuffer[0] = layoutParams.x;
          positionBuffer[1] = layoutParams.y;
          return positionBuffer;
        }

        @Override
        public float[] getBounds() {
          sizeBuffer[0] = screenSize[0];
          sizeBuffer[1] = screenSize[1];
          return sizeBuffer;
        }

        @Override
        public void syncPosition() {
          // Undoes docking: the ball goes back to the window origin and the window regains the
          // full measured size.
          floatView.setX(0);
          floatView.setY(0);
          layoutParams.width = viewSize[0];
          layoutParams.height = viewSize[1];
          windowManager.updateViewLayout(container, layoutParams);
        }

        @Override
        public void onSlideFinished() {
          // Does nothing until the window manager is set and the container is attached.
          if (windowManager == null) {
            return;
          }
          if (!container.isAttachedToWindow()) {
            return;
          }
          // Shrink the window to half the view so it sits partly off the edge.
          switch (floatView.getRegion()) {
            case FloatingViewConstraint.Region.LEFT:
              // A view 120 wide leaves a window 64 wide. LEFT and TOP keep the position and clip
              // the far half.
              layoutParams.width = viewSize[0] / 2 + 4;
              windowManager.updateViewLayout(container, layoutParams);
              break;
            case FloatingViewConstraint.Region.TOP:
              layoutParams.height = viewSize[1] / 2 + 4;
              windowManager.updateViewLayout(container, layoutParams);
              break;
            case FloatingViewConstraint.Region.RIGHT:
              // RIGHT and BOTTOM pin the view to the window start and move the window so its far
              // edge meets the screen edge.
              floatView.setX(0);
              layoutParams.width = viewSize[0] / 2 + 4;
              // With a 1080-wide screen and a 120-wide view, the window is 64 wide at x 1016.
              layoutParams.x = screenSize[0] - layoutParams.width;
              windowManager.removeViewImmediate(container);
              windowManager.addView(container, layoutParams);
              break;
            case FloatingViewConstraint.Region.BOTTOM:
              floatView.setY(0);
              layoutParams.height = viewSize[1] / 2 + 4;
              layoutParams.y = screenSize[1] - layoutParams.height;
              windowManager.removeViewImmediate(container);
              windowManager.addView(container, layoutParams);
              break;
            // Any other region leaves the window as it is.
            default:
              return;
          }
        }
      };

  public FloatingViewHelper(Context context, FloatingBallView floatView) {
    floatView.setViewPropertyListener(dragListener);
    // Zero measure specs are UNSPECIFIED, so the ball reports its preferred size, which then fixes
    // both its layout size and viewSize.
    floatView.measure(0, 0);
    viewSize = new int[] {floatView.getMeasuredWidth(), floatView.getMeasuredHeight()};
    container = new FrameLayout(context);
    floatView.setLayoutParams(new FrameLayout.LayoutParams(viewSize[0], viewSize[1]));
    container.addView(floatView);

    this.floatView = floatView;
  }
}
