/* Stand-in for com.google.android.support:wearable (the Wear UI library, not served by a registry):
 * the 2-D pager of the watch app, here a horizontal ViewPager over the pages of all rows in turn. */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class GridViewPager extends ViewPager {
    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffscreenPageCount(int count) {
        setOffscreenPageLimit(count);
    }
}
