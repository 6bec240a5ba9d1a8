/*
 * Supplies the activity's fragment list as the pages of a wearable grid pager. The pages form a
 * single row with one column per list entry, so page (0, c) is simply the c-th fragment.
 */
package mp3.music.download.player.music.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import java.util.List;

final class MainPagerAdapter extends FragmentGridPagerAdapter {
	final MainActivity activity;

	private final List<Fragment> fragments;

	/**
	 * Single-row adapter with one column per fragment.
	 * 
	 * @param fm
	 *            Fragment manager used for the pages
	 */
	public MainPagerAdapter(MainActivity activity, FragmentManager fm, List fragments) {
		super(fm);
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public final int getColumnCount(int r) {

		// A null list gives zero columns, so the pager shows no pages instead of failing.
		if (fragments == null){
			return 0;}
		return fragments.size();
	}

	@Override
	public final Fragment getFragment(int r, int c) {
		// The row index is ignored because there is only one row; c must be below the list's size
		// or get throws.
		Fragment frag = fragments.get(c);


		return frag;
	}

	@Override
	public final int getRowCount() {
		return 1;
	}
}
