package com.lorvotra.dropshipping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * {@link AppBarLayout.ScrollingViewBehavior} uses the AppBarLayout’s height to calculate its top margin.
 * {@link FixScrollingFooterBehavior} extends from it and uses the sum of the AppBarLayout
 * total scroll range and top to calculate its bottom padding in any AppBarLayout state.
 * This way we make sure the footer ad is always shown at the bottom of the screen.
 */
@SuppressWarnings("WeakerAccess")
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dependency is cached on first call and reused; the behavior assumes it is always an
     * AppBarLayout.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean superResult = super.onDependentViewChanged(parent, child, dependency);
        int calculatedPaddingBottom = calculateBottomPadding(appBarLayout);
        int existingPaddingBottom = child.getPaddingBottom();
        // Padding is set and layout requested only on change, which avoids a layout loop on every
        // scroll.
        boolean paddingChanged = calculatedPaddingBottom != existingPaddingBottom;
        if (paddingChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                    calculatedPaddingBottom);
            child.requestLayout();
        }
        return paddingChanged || superResult;
    }

    /**
     * Example: scroll range 168 and top 0 gives padding 168; fully collapsed, top is -168 and
     * padding is 0, so the content bottom stays above the footer.
     */
    private int calculateBottomPadding(AppBarLayout appBarLayout) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int top = appBarLayout.getTop();
        return totalScrollRange + top;
    }
}
