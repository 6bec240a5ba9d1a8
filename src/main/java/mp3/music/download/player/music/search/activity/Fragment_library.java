/*
 * Holds the library's tabbed pager, with one tab for each of six browsing lists, and paints the
 * tab strip with the user's saved primary color. The color is applied on every resume and again
 * when the host MainActivity reports a color change to this fragment as its registered listener.
 * The pager's child fragments live in this fragment's child FragmentManager, and
 * getCurrentPagerFragment looks up the one on screen by the tag that FragmentPagerAdapter gives
 * it.
 */
package mp3.music.download.player.music.search.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widgets.SlidingTabLayout;

public class Fragment_library extends Fragment implements MainActivity.colorchangedListener{
	private SlidingTabLayout tabLayout;
	private ViewPager pager;
	/**
	 * The color comes from default shared preferences and falls back to R.color.colorPrimary; any
	 * exception is printed and the tabs keep their old color.
	 */
	private void applyTabColor(){
		try {
			int color=PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(getString(R.string.key_primarycolor), getResources().getColor(R.color.colorPrimary));
			tabLayout.setBackgroundColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Fragment getCurrentPagerFragment(){
		if(pager!=null){			
			try {
				// FragmentPagerAdapter tags its fragments as "android:switcher:<pager
				// id>:<position>", so this returns null when that page has not yet been created.
				return getChildFragmentManager().findFragmentByTag("android:switcher:"+ R.id.pager+":"+pager.getCurrentItem());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	@Override
	public void onColorChanged() {
		applyTabColor();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_library,container, false);
		LibraryPagerAdapter libraryPagerAdapter=new LibraryPagerAdapter(getChildFragmentManager());
		pager=(ViewPager)rootView.findViewById(R.id.pager);
		pager.setAdapter(libraryPagerAdapter);
	// Registration happens only when the host is MainActivity; under another host, color changes
	// reach the tabs only on the next resume.
	if(getActivity()instanceof MainActivity){
			((MainActivity)getActivity()).setColorchangedListenr(this);
	}
		tabLayout=(SlidingTabLayout)rootView.findViewById(R.id.sliding_tabs);
		tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.transwhite));
	tabLayout.setViewPager(pager);
		return rootView;
	}
	
	@Override
	public void onResume() {
	super.onResume();
	// Reapplying here shows a color that was changed while the fragment was off screen.
	applyTabColor();
	}
	private final class LibraryPagerAdapter extends FragmentPagerAdapter{
		/**
		 * The titles are read from resources when the adapter is built, so the fragment must be
		 * attached at that time; their count of six sets getCount.
		 */
		private final String[] tabTitles={getResources().getString(R.string.album),getResources().getString(R.string.artist),
				getResources().getString(R.string.songs),getResources().getString(R.string.directory),getResources().getString(R.string.genres),
				getResources().getString(R.string.mini_tracks)};
		public LibraryPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return tabTitles.length;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment=new Fragment_lib_album_grid();
				break;
			case 1:
				fragment=new Fragment_lib_artist_list();
				break;
			case 2:
				fragment=new Fragment_lib_songs_list();
				break;
			case 3:
				fragment=new Fragment_lib_folder_list();
				break;
			case 4:
				fragment=new Fragment_lib_genre_list();
				break;
			case 5:
				fragment=new Fragment_lib_mini_songs_list();
				break;

			// Positions outside 0 to 5 fall back to the album grid.
			default:
				fragment=new Fragment_lib_album_grid();
				break;
			}			
			return fragment;
		}
	@Override
	public CharSequence getPageTitle(int position) {
		// The title is read straight from the array, so position must be below tabTitles.length.
		return tabTitles[position];
	}

	}

}
