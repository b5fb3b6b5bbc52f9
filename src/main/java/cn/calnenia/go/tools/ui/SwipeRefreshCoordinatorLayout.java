/*
 * CoordinatorLayout that decides whether it can scroll upward from the current offset of a child
 * CollapsingToolbarLayout, read by reflection from a private field. It also swallows exceptions
 * thrown while it handles touch events. The field handle is looked up in each constructor and the
 * toolbar view on first use. If either lookup fails, the upward check falls back to the
 * CoordinatorLayout answer.
 */
package cn.calnenia.go.tools.ui;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.calnenia.go.R;

import java.lang.reflect.Field;

public class SwipeRefreshCoordinatorLayout extends CoordinatorLayout {

    private Field scrollOffsetField;

    public SwipeRefreshCoordinatorLayout(Context context) {
        super(context);
        initScrollField();
    }

    public SwipeRefreshCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollField();
    }

    public SwipeRefreshCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollField();
    }

    private void initScrollField() {
        try {
            // If the field is absent, scrollOffsetField stays null, and canScrollVertically later
            // lands in its catch and uses super.
            scrollOffsetField = CollapsingToolbarLayout.class.getDeclaredField("mCurrentOffset");
            scrollOffsetField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private CollapsingToolbarLayout toolbarLayout;

    private CollapsingToolbarLayout getToolbarLayout() {
        // Cached after the first lookup by id. If the view is missing, it stays null and the
        // lookup repeats on the next call.
        if (toolbarLayout == null)
            toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        return toolbarLayout;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if(direction < 0) {
            try {
                // Scrollable upward while the toolbar layout's offset field is non-zero
                return scrollOffsetField.getInt(getToolbarLayout()) != 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // An exception from the super call is dropped and the event is reported as unhandled.
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            // ignored
        }
        return result;
    }
}
