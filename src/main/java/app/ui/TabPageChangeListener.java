/*
 * Mirrors ViewPager2 movement onto a SlidingTabLayout's TabIndicatorView. During scrolling, the
 * strip gets the page and its fractional offset, is redrawn, and the tab row scrolls to follow.
 * onPageSelected marks only the matching tab view as selected. When no scroll is under way, it
 * also snaps the indicator to the page.
 */
package app.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import mp3.music.download.player.music.search.widgets.SlidingTabLayout;

/**
 * Page change callback that keeps the tab strip in sync with the pager.
 */
public final class TabPageChangeListener extends ViewPager2.OnPageChangeCallback {

    public final SlidingTabLayout tabLayout;
    public int scrollState;

    public TabPageChangeListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Kept for the idle check in onPageSelected.
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int tabStripChildCount = tabLayout.tabStrip.getChildCount();
        // Guards against indexes with no child, since TabIndicatorView.onDraw reads
        // getChildAt(selectedPosition).
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        TabIndicatorView tabStrip = tabLayout.tabStrip;
        tabStrip.selectedPosition = position;
        tabStrip.positionOffset = positionOffset;
        tabStrip.invalidate();

        View selectedTitle = tabStrip.getChildAt(position);
        // Scrolls by the same fraction of the current title's width; at offset 0.5 on a 200 px
        // title, that is 100 px past the tab.
        int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;
        tabLayout.scrollToTab(position, extraOffset);


    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // while idle no scroll callbacks arrive, so move the indicator here
        if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            TabIndicatorView tabStrip = tabLayout.tabStrip;
            tabStrip.selectedPosition = position;
            tabStrip.positionOffset = 0f;
            tabStrip.invalidate();
            tabLayout.scrollToTab(position, 0);

        }

        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
            final View tabView = tabLayout.tabStrip.getChildAt(i);
            tabView.setSelected(position == i);
        }
    }

}
