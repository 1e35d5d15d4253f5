/*
 * A ListView whose rows can be swiped sideways to dismiss them once swiping is enabled. A down
 * event records the start point and the touched row and starts a velocity tracker. A move that
 * passes the touch slop sideways while staying within it vertically becomes a swipe that slides
 * and fades the row. On release, the row is dismissed if it was dragged over half its width or
 * flung fast enough mostly sideways. Otherwise it springs back. After the dismiss animation the
 * listener receives the row's position, and the row view is reset.
 */
package com.smart.mobile.lin.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class NotyListView extends ListView {
    /**
     * Duration in milliseconds, shared by the dismiss and spring-back animations.
     */
    private long animDuration = 150;
    public interface DismissListener {
        public void onDismiss(int position);
    }

    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int swipedWidth;
    private boolean swipeEnabled = false;
    View swipedView;
    int touchPosition;
    DismissListener dismissListener;

    public NotyListView(Context context) {
        this(context, null);
    }

    public NotyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Shifting left by 3 multiplies the system minimum fling speed by 8, so only a firm flick
        // dismisses a row that has moved less than half its width.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() << 3;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public final void setSwipeEnabled(boolean enable) {
      swipeEnabled = enable;
    }

    public final void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
      if (swipeEnabled) {
        try {
          // 滑动过程中阻止事件上传
          switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
              // Up and cancel give interception back to the parent, so it can handle later
              // gestures again.
              getParent().requestDisallowInterceptTouchEvent(true);
              break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
              getParent().requestDisallowInterceptTouchEvent(false);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
      if (swipeEnabled == false) {
        return super.onTouchEvent(event);
      }
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          downX = event.getX();
          downY = event.getY();
          // Outside any row the position is INVALID_POSITION. No tracker is started then, so the
          // following moves and the release go straight to ListView.
          touchPosition = this.pointToPosition((int)downX, (int)downY);
          if (touchPosition != ListView.INVALID_POSITION) {
            // getChildAt counts only visible children, hence the offset by the first visible
            // position.
            swipedView = getChildAt(touchPosition - this.getFirstVisiblePosition());
            if (swipedView != null) {
              swipedWidth = swipedView.getWidth();
            }
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
          }
          break;
        }
        case MotionEvent.ACTION_UP: {
          if (velocityTracker != null && swipedView != null && swiping) {
            float dx = event.getX() - downX;
            boolean doDismiss = false;
            boolean doDismissRight = false;
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = Math.abs(velocityTracker.getXVelocity());
            float velocityY = Math.abs(velocityTracker.getYVelocity());
            // The distance test comes first. With a width of 600 and dx of -350, 350 exceeds 300,
            // so the row leaves to the left whatever its speed.
            if (Math.abs(dx) > swipedWidth / 2) {
              doDismiss = true;
              doDismissRight = dx > 0;
            } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
              doDismiss = true;
              doDismissRight = velocityTracker.getXVelocity() > 0;
            }
            if (doDismiss) {
              // The row and its position are kept for the animation's end, since a touch meanwhile
              // sets the fields to another row.
              final View dismissedView = swipedView;
              final int dismissedPosition = touchPosition;
              swipedView.animate()
                      .translationX(doDismissRight ? swipedWidth : -swipedWidth)
                      .alpha(0)
                      .setDuration(animDuration)
                      .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                          // The height is read before the listener runs and written back into the
                          // layout params afterwards, which fixes the reset row to that height.
                          final int height = dismissedView.getHeight();
                          if (dismissListener != null) {
                            dismissListener.onDismiss(dismissedPosition);
                          }
                          // restore the dismissed row so it can be reused
                          dismissedView.setAlpha(1f);
                          dismissedView.setTranslationX(0f);
                          ViewGroup.LayoutParams layoutParams = dismissedView.getLayoutParams();
                          layoutParams.height = height;
                          dismissedView.setLayoutParams(layoutParams);
                        }
                      });
            } else {
              swipedView.animate()
                      .translationX(0).alpha(1).setDuration(animDuration).setListener(null);
            }
            // swiping is cleared only here, at the end of a swipe.
            swiping = false;
          }
          if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          if (velocityTracker != null && swipedView != null) {
            velocityTracker.addMovement(event);
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop) {
              swiping = true;
              // A cancel copy is fed back through onTouchEvent. No case in the switch matches it,
              // so it reaches ListView and stops its own press and scroll handling while the row
              // is dragged.
              MotionEvent cancel = MotionEvent.obtain(event);
              cancel.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
              onTouchEvent(cancel);
              cancel.recycle();
            }
            if (swiping) {
              swipedView.setTranslationX(dx);
              // Alpha falls twice as fast as the drag. With a width of 400, a dx of 100 gives 1 -
              // 2*100/400 = 0.5, and a dx of 200 or more gives 0.
              swipedView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / swipedWidth)));
              // Consuming the move keeps ListView from scrolling during the drag.
              return true;
            }
          }
          break;
        }
      }

      return super.onTouchEvent(event);
    }
}
