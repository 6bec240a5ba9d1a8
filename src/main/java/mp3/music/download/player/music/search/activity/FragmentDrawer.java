package mp3.music.download.player.music.search.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aby.slidinguu.panel.ClickHandler;
import aby.slidinguu.panel.DeferredAction;
import app.playback.binder.DrawerTouchListener;
import app.playback.binder.DrawerToggleListener;
import app.ui.adapter.NavDrawerAdapter;
import app.versions.CastSessionListener;
import mp3.music.download.player.music.search.R;

/**
 * The navigation drawer: one row per item of R.menu.nav_drawer; a tap closes the drawer and runs
 * MainActivity.startAction(itemId), a tap on the header goes back to the library.
 */
public class FragmentDrawer extends Fragment {

    public MainActivity mainActivity;
    public DrawerLayout drawerLayout;
    public int drawerGravity = GravityCompat.START;
    public boolean drawerOpen;
    public boolean hasOptionsMenu;
    public DrawerToggleListener drawerToggle;
    public NavDrawerAdapter adapter;
    public View containerView;
    public RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = layout.findViewById(R.id.drawerList);
        adapter = new NavDrawerAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addOnItemTouchListener(new DrawerTouchListener(requireActivity(), recyclerView, new CastSessionListener(this)));
        layout.findViewById(R.id.nav_header).setOnClickListener(new ClickHandler(3, this));
        return layout;
    }

    /** Joins the drawer to its layout and to the action bar's home button. */
    public void setUp(int fragmentId, DrawerLayout layout, Toolbar toolbar) {
        // The container is looked up in the activity, so setUp must run while the fragment is
        // attached and the activity's layout holds fragmentId. requireActivity throws otherwise.
        containerView = requireActivity().findViewById(fragmentId);
        drawerLayout = layout;
        hasOptionsMenu = true;
        drawerToggle = new DrawerToggleListener(this, requireActivity(), layout, toolbar);
        // Registered as a drawer listener so the toggle sees every open, close and slide of the
        // drawer.
        layout.addDrawerListener(drawerToggle);
        layout.post(new DeferredAction(6, this));
    }
}
