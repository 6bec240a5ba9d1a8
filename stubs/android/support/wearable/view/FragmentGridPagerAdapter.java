/* Stand-in for com.google.android.support:wearable (the Wear UI library, not served by a registry):
 * the adapter of GridViewPager over framework fragments; the pages of all rows follow each other. */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Unlike the Wear library's adapter, which extends its GridPagerAdapter and pages by row and
 * column, this stub extends ViewPager's PagerAdapter and lays all rows end to end as one list of
 * pages.
 */
public abstract class FragmentGridPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    @Override
    public int getCount() {
        int count = 0;
        for (int row = 0; row < getRowCount(); row++) {
            count += getColumnCount(row);
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int row = 0;
        int column = position;
        while (column >= getColumnCount(row)) {
            column -= getColumnCount(row);
            row++;
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = "grid:" + container.getId() + ":" + row + ":" + column;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getFragment(row, column);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
