/*
 * Hosts the library screen: a swipeable pager of tab pages with a sliding tab strip above it. When
 * the view is built, the pager gets an adapter, the positions of four tab types are recorded, the
 * last saved page is restored and the strip is bound to the pager. The open page is saved on
 * pause. The strip's background follows the chosen primary color on resume and whenever a
 * theme-color event arrives.
 */
package app.playback.binder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseFragment;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.widgets.SlidingTabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The root page for the library section.
 *
 * Displays a {@link SlidingTabLayout} and a {@link ViewPager2} that switches between the library tabs.
 *
 * @see LibraryPagerAdapter
 */

public class LibraryFragment extends BaseFragment {

    /**
     * Number of library tabs, used only for the offscreen limit: 8 / 8 = 1 page kept on each side.
     */
    private static final int PAGE_COUNT = 8;
    private static final String savePK = "savedpos";
    public SharedPreferences sharedPreferences;
    public LibraryPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;

    /**
     * Positions of the tabs of types 3, 4, 5 and 7, in that order. Filled here and by the adapter
     * when it creates those pages, and left at 0 for a type that is absent.
     */
    public final int[] tabPositions = new int[4];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_library, viewGroup, false);


        final ViewPager2 viewPager = rootView.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(PAGE_COUNT / 8);

        // Titles are indexed by tab type, not by position: the adapter looks up titles[type] for
        // each page.
        String[] titles = new String[]{
                getResources().getString(R.string.album),
                getResources().getString(R.string.artist),
                getResources().getString(R.string.songs),
                getResources().getString(R.string.directory),
                getResources().getString(R.string.videos),
                getResources().getString(R.string.recnt),
                getResources().getString(R.string.genres),
                getResources().getString(R.string.mini_tracks)
        };

        pagerAdapter =  new LibraryPagerAdapter(this, getChildFragmentManager(),
                getLifecycle(), titles);
        ViewPager2 pager = viewPager;
        LibraryPagerAdapter libPagerAdapter = pagerAdapter;
        pager.setAdapter(libPagerAdapter);

        LibraryPagerAdapter adapter = this.pagerAdapter;
        int count = 8;
        int position = 0;

        // Scans the first eight positions, so the adapter's tab order must hold at least eight
        // entries; e.g. if type 4 sits at position 6, tabPositions[1] becomes 6.
        for (int limit = count; position < limit; ++position) {
            int type = adapter.tabTypes[position];
            final LibraryFragment libraryFragment = adapter.host;

            switch (type) {
                case 3:
                    libraryFragment.tabPositions[0] = position;
                    break;
                case 4:
                    libraryFragment.tabPositions[1] = position;
                    break;
                case 5:
                    libraryFragment.tabPositions[2] = position;
                    break;
                case 7:
                    libraryFragment.tabPositions[3] = position;
            }
        }

        int[] tabPositions = this.tabPositions;
        int length = tabPositions.length;

        for (int index = 0; index < length; ++index) {
            int tabPosition = tabPositions[index];
            if (tabPosition == 0) {
                break;
            }
        }

        viewPager.registerOnPageChangeCallback(new NoOpPageListener());

        // Reopens the page saved in onPause, or page 0 when nothing has been saved yet.
        viewPager.setCurrentItem(sharedPreferences.getInt(savePK, 0));

        tabLayout = rootView.findViewById(R.id.sliding_tabs);


        customizeTab();

        applyPrimaryColor();

        SlidingTabLayout tabLayout = this.tabLayout;
        ViewPager2 viewPager1 = viewPager;
        tabLayout.setViewPager(viewPager1);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        applyPrimaryColor();
    }

    /** The current tab is kept in "savedpos" for the next start. */
    @Override
    public final void onPause() {
        super.onPause();
        // Skips saving if the strip was never created or holds no pager.
        if (tabLayout != null && tabLayout.viewPager != null) {
            sharedPreferences.edit().putInt(savePK, tabLayout.viewPager.getCurrentItem()).apply();
        }
    }

    /**
     * Reads the color saved under the key_primarycolor preference, falling back to the
     * colorPrimary resource. Any failure, such as requireActivity throwing when the fragment is
     * not attached, is only logged.
     */
    public final void applyPrimaryColor() {
        try {
            int primaryColor = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    .getInt(getString(R.string.key_primarycolor), ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            tabLayout.setBackgroundColor(primaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void customizeTab() {
        // Each tab is inflated from tab_indicator, with its title in the text1 view.
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        int[] colors = new int[1];

        colors[0] = ContextCompat.getColor(requireContext(), R.color.transwhite);
        tabLayout.setSelectedIndicatorColors(colors);
    }


    /**
     * Runs on the main thread, so the strip can be recolored directly; only the thmclr event is
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null)
            if (event.equals("thmclr")) {
                applyPrimaryColor();
            }
    }

}
