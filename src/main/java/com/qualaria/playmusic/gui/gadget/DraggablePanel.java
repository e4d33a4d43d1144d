/*
 * Lays out a top and a bottom fragment container and switches them between a maximized and a
 * minimized layout through drags on the top view. The setters come before initializeView, which
 * builds the containers and commits the fragments into them by id. A press on the top view is
 * intercepted once it moves past the touch slop, and on release it is turned into minimize,
 * maximize or a sideways close, each reported to the optional listener.
 */
package com.qualaria.playmusic.gui.gadget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.qualaria.playmusic.R;

/**
 * A panel with a top and a bottom fragment. Maximized, the top view spans the width with the
 * bottom view below it; minimized, the top view shrinks to the bottom right corner and the
 * bottom view is hidden. Dragging the top view down minimizes, dragging it up maximizes;
 * dragging the minimized view sideways over half its width closes the panel to that side.
 */
public class DraggablePanel extends FrameLayout {

    private FragmentManager fragmentManager;

    private Fragment topFragment;

    private Fragment bottomFragment;

    private PanelListener panelListener;

    private FrameLayout topContainer;

    private FrameLayout bottomContainer;

    /**
     * Height in pixels of the maximized top view; the minimized top view is half of it.
     */
    private int topViewHeight;

    private boolean maximized = true;

    private int touchSlop;

    private float downX, downY;

    /**
     * Set when a press lands on the top view; onTouchEvent acts only while it is set, and release
     * or cancel clears it.
     */
    private boolean dragging = false;

    public DraggablePanel(Context context) {
        this(context, null);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 200dp in pixels, e.g. 400px at a display density of 2.
        topViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Creates the two containers and adds the fragments into them.
     */
    public void initializeView() {
        // Clears any earlier containers, so a second call rebuilds the panel instead of stacking
        // views.
        removeAllViews();
        bottomContainer = new FrameLayout(getContext());
        // The fragment transaction below finds the containers by these ids, so they must be set
        // before the commit.
        bottomContainer.setId(R.id.gui_panel_bottom_container);
        // Opaque, so the screen under the panel does not show through its fragments
        bottomContainer.setBackgroundResource(R.color.player_background);
        addView(bottomContainer);
        topContainer = new FrameLayout(getContext());
        topContainer.setId(R.id.gui_panel_top_container);
        topContainer.setBackgroundColor(Color.BLACK);
        addView(topContainer);
        // Applies the current state, so a panel minimized before this call starts out minimized.
        updateLayout();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (topFragment != null) {
            transaction.replace(R.id.gui_panel_top_container, topFragment);
        }
        if (bottomFragment != null) {
            transaction.replace(R.id.gui_panel_bottom_container, bottomFragment);
        }
        transaction.commit();
    }

    public void maximize() {
        maximized = true;
        updateLayout();
        if (panelListener != null) {
            panelListener.onMaximized();
        }
    }

    public void minimize() {
        maximized = false;
        updateLayout();
        if (panelListener != null) {
            panelListener.onMinimized();
        }
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void closeToLeft() {
        setVisibility(View.GONE);
        if (panelListener != null) {
            panelListener.onClosedToLeft();
        }
    }

    public void closeToRight() {
        setVisibility(View.GONE);
        if (panelListener != null) {
            panelListener.onClosedToRight();
        }
    }

    /**
     * Sets the height of the top view when maximized (half of it when minimized).
     */
    public void setTopViewHeight(int px) {
        topViewHeight = px;
        updateLayout();
    }

    private void updateLayout() {
        // Before initializeView there are no containers to lay out; only the state is kept.
        if (topContainer == null) {
            return;
        }
        LayoutParams topParams;
        if (maximized) {
            topParams = new LayoutParams(LayoutParams.MATCH_PARENT, topViewHeight, Gravity.TOP);
            LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The bottom view fills the rest of the panel below the top view.
            bottomParams.topMargin = topViewHeight;
            bottomContainer.setLayoutParams(bottomParams);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            // Before the first layout the width is still 0, so the minimized view spans the full
            // width until updateLayout runs again. For example, a 1080px panel with a 400px top
            // height gives a view 540px wide and 200px high.
            int width = getWidth() > 0 ? getWidth() / 2 : LayoutParams.MATCH_PARENT;
            topParams = new LayoutParams(width, topViewHeight / 2, Gravity.BOTTOM | Gravity.RIGHT);
            bottomContainer.setVisibility(View.GONE);
        }
        topContainer.setLayoutParams(topParams);
    }

    private boolean isOnTopView(MotionEvent event) {
        // Event coordinates here are relative to this panel, the same space as the container's
        // edges.
        return topContainer != null
                && event.getX() >= topContainer.getLeft() && event.getX() < topContainer.getRight()
                && event.getY() >= topContainer.getTop() && event.getY() < topContainer.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A press outside the top view leaves dragging false, so its events stay with the
                // children and onTouchEvent ignores them.
                dragging = isOnTopView(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Take over a drag that started on the top view.
                if (dragging && (Math.abs(event.getY() - downY) > touchSlop
                        || Math.abs(event.getX() - downX) > touchSlop)) {
                    // Returning true sends the children a cancel and passes the rest of the
                    // gesture to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            float distance = event.getY() - downY;
            float sideways = event.getX() - downX;
            // On release a drag down minimizes and a drag up maximizes; a tap changes nothing.
            if (!maximized && Math.abs(sideways) > topContainer.getWidth() / 2 && Math.abs(sideways) > Math.abs(distance)) {
                if (sideways < 0) {
                    closeToLeft();
                } else {
                    closeToRight();
                }
            } else if (distance > touchSlop) {
                minimize();
            } else if (distance < -touchSlop) {
                maximize();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
