/*
 * Builds a horizontally scrolling row of tab views, one per page of the ViewPager2's adapter,
 * inside a TabIndicatorView strip, and scrolls the row so the selected tab stays in view.
 * setCustomTabView has to be called before setViewPager, because populateTabStrip inflates
 * tabViewLayoutId and looks up tabViewTextViewId for every page. setViewPager clears the strip,
 * registers a TabPageChangeListener that holds this layout, and rebuilds the tabs. The selected
 * flag on each tab and the strip's selectedPosition both start from the pager's current item.
 */
package mp3.music.download.player.music.search.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import aby.slidinguu.panel.ClickHandler;
import app.playback.binder.LibraryPagerAdapter;
import app.ui.TabIndicatorView;
import app.ui.TabPageChangeListener;

/**
 * A scrollable row of tab titles over a ViewPager2. The strip (TabIndicatorView) draws the
 * indicator under the current tab; TabPageChangeListener keeps it in step with the pager, and a
 * tap on a title (ClickHandler action 2) shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only direct child of this scroll view, since a HorizontalScrollView takes just one; its
     * children are the tab views in page order, so a child index is also a page index.
     */
    public final TabIndicatorView tabStrip;
    public ViewPager2 viewPager;
    public int tabViewLayoutId;
    public int tabViewTextViewId;
    /** How far left of the selected tab the row scrolls, so the previous tab stays in sight. */
    public final int titleOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // 24 dp converted to pixels; at density 2.0 this gives 48 px.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new TabIndicatorView(context);
        // With setFillViewport(true), MATCH_PARENT stretches the strip to at least the visible
        // width when there are only a few tabs.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.palette.target = colors;
        // Redraws the strip so the indicator picks up the new colours.
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager2 pager) {
        // Removes the old tab views first, so calling this again rebuilds the row instead of
        // adding to it.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            pager.registerOnPageChangeCallback(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }

    public void populateTabStrip() {
        RecyclerView.Adapter adapter = viewPager.getAdapter();
        // Without an adapter the strip stays empty, and scrollToTab then returns early.
        if (adapter == null) return;
        // One handler is shared by every tab view.
        ClickHandler tabClickListener = new ClickHandler(2, this);
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = tabView.findViewById(tabViewTextViewId);
            // Non-LibraryPagerAdapter pages get 1-based numbers, so page 0 is titled "1".
            CharSequence title = adapter instanceof LibraryPagerAdapter
                    ? ((LibraryPagerAdapter) adapter).getPageTitle(i) : String.valueOf(i + 1);
            if (tabTitleView != null) tabTitleView.setText(title);
            tabView.setOnClickListener(tabClickListener);
            tabView.setSelected(i == current);
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        tabStrip.selectedPosition = current;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Posted rather than called directly, because the tab views have no positions
            // (getLeft) until layout has run.
            post(() -> scrollToTab(viewPager.getCurrentItem(), 0));
        }
    }

    /** Scrolls the row so the given tab, moved on by positionOffset pixels, is in sight. */
    public void scrollToTab(int tabIndex, int positionOffset) {
        int count = tabStrip.getChildCount();
        if (count == 0 || tabIndex < 0 || tabIndex >= count) return;
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Example: tab 3 at left 400 px with offset 0 and titleOffset 48 scrolls to 352. Tab 0
            // with offset 0 scrolls to its own left edge with nothing subtracted.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }
}
