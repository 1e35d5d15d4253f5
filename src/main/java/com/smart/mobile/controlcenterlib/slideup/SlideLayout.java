/*
 * Turns vertical drags into a slide offset from 0 (panel fully below the bottom edge) to 1 (panel
 * fully shown), and onLayout turns that offset into the panel's top. onInterceptTouchEvent and
 * onTouchEvent share the gesture fields. A down runs startGesture, which decides whether a drag
 * may start and whether the touch is an overlay tap. A vertical move past the slop runs startDrag.
 * Up or cancel settles the panel through setPanelState and then clears the gesture in endGesture.
 * Listeners hear each offset assignment and each state assignment, because only setSlideOffset and
 * changeState write those fields.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Child 0 is the content and fills the layout. Child 1 is a panel that slides up from the bottom
 * edge over it. Dragging up from the bottom strip opens it, dragging the open panel down closes it,
 * and a tap on the content above the open panel goes to the overlay click listener.
 */
public class SlideLayout extends ViewGroup {

    /**
     * DRAGGING is entered only by startDrag, because setPanelState ignores it.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    /**
     * onPanelStateChanged is called even when the new state equals the old one.
     */
    public interface PanelSlideListener {
        void onPanelSlide(float offset);

        void onPanelStateChanged(PanelState state);
    }

    // Height of the strip at the bottom edge where a drag can open the collapsed panel.
    private static final int DRAG_STRIP_DP = 48;

    private PanelSlideListener panelSlideListener;
    private View.OnClickListener overlayClickListener;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * Fraction of the panel's measured height shown above the bottom edge. It starts at 0, so the
     * panel is first laid out fully below the layout.
     */
    private float slideOffset;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int dragStripHeight;
    private VelocityTracker velocityTracker;

    /**
     * Down position of the current gesture, used for the slop checks on both axes.
     */
    private float downX;
    private float downY;
    /**
     * Finger y and offset at the moment the drag began. Moves are applied relative to these, so
     * the panel does not jump by the slop distance.
     */
    private float dragStartY;
    private float dragStartOffset;
    /**
     * canDrag means the down landed where a drag may start; overlayDown means it landed above the
     * expanded panel and has not moved past the slop.
     */
    private boolean canDrag;
    private boolean dragging;
    private boolean overlayDown;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Example: at a density of 2.0 the strip is 96 pixels.
        this.dragStripHeight = (int) (DRAG_STRIP_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public void setOnOverlayClickListener(View.OnClickListener listener) {
        this.overlayClickListener = listener;
    }

    public float getSlideOffset() {
        return this.slideOffset;
    }

    /**
     * Jumps straight to the fully open or fully closed offset with no animation, then reports the
     * state; it also settles a finished drag.
     */
    public void setPanelState(PanelState state) {
        if (state == PanelState.DRAGGING) {
            return;
        }
        // After this, the next move of a running gesture must pass isVerticalDrag again before it
        // moves the panel.
        this.dragging = false;
        setSlideOffset(state == PanelState.EXPANDED ? 1.0f : 0.0f);
        changeState(state);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Touches on the panel's own background must not fall through to the content below it.
        if (getChildCount() > 1) {
            getChildAt(1).setClickable(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are and ignores the mode; the content child is measured to
        // exactly that size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // A fixed height is capped at the layout's height, MATCH_PARENT fills it, and other
            // values such as WRAP_CONTENT may be anything up to it. Example: in a layout 1200
            // tall, a 1500px panel is measured to exactly 1200.
            int panelHeight = panel.getLayoutParams().height;
            int panelSpec;
            if (panelHeight >= 0) {
                panelSpec = MeasureSpec.makeMeasureSpec(Math.min(panelHeight, height), MeasureSpec.EXACTLY);
            } else if (panelHeight == LayoutParams.MATCH_PARENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            panel.measure(exactWidth, panelSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int panelHeight = panel.getMeasuredHeight();
            // Example: height 1000, panel 400, offset 0.5 gives top 800, so half the panel shows.
            int top = height - (int) (this.slideOffset * panelHeight);
            panel.layout(0, top, width, top + panelHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the rest of the gesture from the child that got the down, so it
        // happens only for an overlay tap or once a drag has begun.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // While open, the content above the panel only takes the overlay tap.
                return this.overlayDown;
            case MotionEvent.ACTION_MOVE:
                // A child such as a button still gets the down; the layout takes the gesture only
                // when the move turns vertical.
                if (!this.dragging && this.canDrag && isVerticalDrag(ev)) {
                    startDrag(ev);
                }
                return this.dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // A down reaches here only when no child took it. Returning false lets the rest of
                // the gesture go elsewhere, so the layout keeps it only to drag or to tap the
                // overlay.
                return this.canDrag || this.overlayDown;
            case MotionEvent.ACTION_MOVE:
                // Moving past the slop on either axis cancels the overlay tap, so the overlay
                // listener does not fire on release.
                if (this.overlayDown && (Math.abs(ev.getX() - this.downX) > this.touchSlop
                        || Math.abs(ev.getY() - this.downY) > this.touchSlop)) {
                    this.overlayDown = false;
                }
                if (!this.dragging && this.canDrag && isVerticalDrag(ev)) {
                    startDrag(ev);
                }
                if (this.dragging) {
                    this.velocityTracker.addMovement(ev);
                    // Upward movement raises the offset in units of the panel height, and Math.max
                    // guards a zero-height panel. Example: panel 400, drag began at y 900 with
                    // offset 0; a finger at y 700 gives 0 + 200/400 = 0.5.
                    float delta = (this.dragStartY - ev.getY()) / Math.max(1, panelHeight());
                    setSlideOffset(Math.max(0.0f, Math.min(1.0f, this.dragStartOffset + delta)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (this.dragging) {
                    this.velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the same unit as minFlingVelocity; a
                    // negative value means upward.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = this.velocityTracker.getYVelocity();
                    boolean expand;
                    // A fast release goes by direction, and upward opens. A slow release goes by
                    // position and opens only past halfway. Example: offset 0.7 released slowly
                    // expands, but offset 0.7 flung down collapses.
                    if (Math.abs(velocityY) > this.minFlingVelocity) {
                        expand = velocityY < 0;
                    } else {
                        expand = this.slideOffset > 0.5f;
                    }
                    setPanelState(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
                } else if (this.overlayDown && this.overlayClickListener != null) {
                    this.overlayClickListener.onClick(this);
                }
                // Runs after settling, so the tracker is recycled and every gesture flag is
                // cleared before the next down.
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    // A cancel settles by position alone, without the fling check.
                    setPanelState(this.slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        this.downX = ev.getX();
        this.downY = ev.getY();
        this.dragging = false;
        // Same formula as onLayout, so hit tests match where the panel is drawn.
        int panelTop = getHeight() - (int) (this.slideOffset * panelHeight());
        if (this.panelState == PanelState.COLLAPSED) {
            // When collapsed, a drag may start only from the bottom strip and only if a panel
            // child exists. Example: height 1000 and strip 96 accept a down at y 904 or lower.
            this.canDrag = getChildCount() > 1 && this.downY >= getHeight() - this.dragStripHeight;
            this.overlayDown = false;
        } else {
            // In EXPANDED or a leftover DRAGGING state, a drag may start anywhere on the visible
            // panel. A down above the panel counts as an overlay tap only when the state is
            // EXPANDED.
            this.canDrag = this.downY >= panelTop;
            this.overlayDown = this.panelState == PanelState.EXPANDED && this.downY < panelTop;
        }
    }

    private boolean isVerticalDrag(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - this.downY);
        // Vertical means past the slop and more vertical than horizontal; a diagonal with equal dx
        // and dy does not count.
        return dy > this.touchSlop && dy > Math.abs(ev.getX() - this.downX);
    }

    private void startDrag(MotionEvent ev) {
        this.dragging = true;
        this.overlayDown = false;
        this.dragStartY = ev.getY();
        this.dragStartOffset = this.slideOffset;
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        // Clearing makes the velocity count only the movement since this drag began.
        this.velocityTracker.clear();
        this.velocityTracker.addMovement(ev);
        if (getParent() != null) {
            // Keeps scrolling parents from taking the gesture back while the panel moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        changeState(PanelState.DRAGGING);
    }

    private void endGesture() {
        this.dragging = false;
        this.canDrag = false;
        this.overlayDown = false;
        if (this.velocityTracker != null) {
            // recycle hands the tracker back to the system, so the field is nulled and the next
            // drag obtains a fresh one.
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    private int panelHeight() {
        // Zero when there is no panel; the division in onTouchEvent raises it to at least 1.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredHeight() : 0;
    }

    private void setSlideOffset(float offset) {
        this.slideOffset = offset;
        // The panel is moved only by laying it out again, and onLayout reads the new offset.
        requestLayout();
        if (this.panelSlideListener != null) {
            this.panelSlideListener.onPanelSlide(offset);
        }
    }

    private void changeState(PanelState state) {
        this.panelState = state;
        if (this.panelSlideListener != null) {
            this.panelSlideListener.onPanelStateChanged(state);
        }
    }
}
