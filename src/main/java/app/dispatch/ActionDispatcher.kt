/*
 * One class serves as the click, long-click, action, activity-result, completion, cast-state and
 * predicate callback for several screens, and each callback casts target to the type that callback
 * works on. Only onItemClick reads kind, which picks one of its three branches. A dispatcher is
 * therefore useful only for the callbacks whose target type it was built with. The companion keeps
 * one lazily created dispatcher of kind 0 whose target is a private preferences file.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.SparseBooleanArray
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.google.android.gms.cast.framework.CastStateListener
import app.background.ArtistFragment
import entity.SongEntity
import app.listeners.ActionListener
import app.listeners.PredicateConsumer
import app.media.CompletionCallback
import app.media.MediaStoreUtils
import app.playback.binder.AlbumPreviewTask
import app.player.MediaPlayerHost
import videos.DirectoryListener
import app.ui.adapter2.PlaylistFragment
import app.ui.adapter2.TrackAdapter
import videos.AdapterListener
import app.ui.list.DirectoryAdapter
import app.ads.OnItemClickListener
import app.ads.OnItemLongClickListener
import app.video.helper.PlaybackSnapshot
import app.video.helper.MediaItem
import mp3.music.download.player.music.search.R
import mp3.music.download.player.music.search.activity.MainActivity
import mp3.music.download.player.music.search.activity.fayalaccessaudio
import mp3.music.download.player.music.search.vid.videoflt
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot
import org.greenrobot.eventbus.EventBus

/**
 * Shared callback whose behaviour is selected by [kind]; [target] holds the object it acts on.
 */
class ActionDispatcher : OnItemClickListener, ActionListener, OnItemLongClickListener,
    ActivityResultCallback<ActivityResult>, CompletionCallback, CastStateListener, PredicateConsumer {
    /**
     * Set once by a constructor. onItemClick uses 1 and 11 for their own branches, and any other
     * value, including 0 and 4, takes the directory branch.
     */
    @JvmField
    val kind: Int

    /**
     * Each callback casts this with as, so a target of the wrong type, or null where the cast is
     * non-null, fails at the cast rather than being skipped.
     */
    @JvmField
    var target: Any? = null

    /**
     * Target stays null until it is assigned, so the caller must set it before any callback that
     * casts it runs.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The default kind 4 reaches the directory branch of onItemClick, which casts target, so the
     * list set here must be replaced first.
     */
    constructor() {
        this.kind = 4
        System.getProperty("java.io.tmpdir")
        this.target = ArrayList<Any?>()
    }

    override fun onItemLongClick(position: Int, view: View): Boolean {
        // The long click is handled later on the handler's thread, after this callback has
        // returned. Returning true reports it as consumed.
        Handler().post(AlbumPreviewTask(this, position))
        return true
    }

    /**
     * All three branches follow one pattern: with an action mode open, the tap toggles selection,
     * and otherwise it navigates only when the host activity is MainActivity.
     */
    override fun onItemClick(position: Int, view: View) {
        when (kind) {
            1 -> {
                val fragment: ArtistFragment = target as ArtistFragment
                // While an action mode is open, a tap toggles selection instead of
                // navigating.
                if (fragment.viewModel.actionMode != null) {
                    ArtistFragment.toggleSelection(fragment, position)
                    fragment.adapter.notifyItemChanged(position)
                } else if (fragment.activity is MainActivity) {
                    // The adapter's id at the tapped position is passed to navigate with screen
                    // code 100.
                    val path: String = fragment.adapter.getIdAt(position)
                    (fragment.activity as MainActivity).navigate(100, path)
                }
            }
            11 -> {
                val fragment: PlaylistFragment = target as PlaylistFragment
                val adapter: TrackAdapter? = fragment.adapter
                if (adapter != null) {
                    if (fragment.viewModel.actionMode != null) {
                        // Toggling deletes a set key and adds a missing one, so repeated taps flip
                        // the row; the whole list is redrawn, not just the row.
                        val selected: SparseBooleanArray = adapter.selection
                        if (selected.get(position, false)) selected.delete(position)
                        else selected.put(position, true)
                        adapter.notifyDataSetChanged()
                    } else if (fragment.activity is MainActivity) try {
                        val context = fragment.context
                        fragment.context
                        val songs = fragment.adapter.tracks
                        val ids: LongArray
                        // Ids are copied in adapter order, so position still points at the tapped
                        // song, e.g. tapping position 1 of three tracks starts from the second id.
                        // A null or empty track list falls back to EMPTY_IDS.
                        if (songs != null && !songs.isEmpty()) {
                            val size = songs.size
                            ids = LongArray(songs.size)
                            for (index in 0 until size) {
                                ids[index] = (songs[index] as SongEntity).songId
                            }
                        } else {
                            ids = MediaStoreUtils.EMPTY_IDS
                        }
                        MediaStoreUtils.playAll(context, ids, position, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                val fragment: DirectoryListener = target as DirectoryListener
                val adapter: DirectoryAdapter? = fragment.adapter
                if (adapter != null) {
                    if (fragment.state.actionMode != null) {
                        val selected: SparseBooleanArray = adapter.selectedItems
                        if (selected.get(position, false)) selected.delete(position)
                        else selected.put(position, true)
                        adapter.notifyItemChanged(position)
                    } else if (fragment.activity is MainActivity) {
                        val items = fragment.adapter.items
                        // A null item list or a null item at the position ends the tap with no
                        // navigation.
                        val item: MediaItem? = if (items != null) items[position] as MediaItem? else null
                        if (item != null) {
                            val bucket: PlaybackSnapshot = item as PlaybackSnapshot
                            val activity: MainActivity = fragment.activity as MainActivity
                            // The bucket name sent on is the item's positionMs written in decimal,
                            // e.g. 1500 becomes "1500".
                            val bucketName: String = bucket.positionMs.toString()
                            val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                            val findFragmentById: Fragment? =
                                supportFragmentManager.findFragmentById(R.id.container_body)
                            // The detail fragment is added only when the container does not
                            // already hold an AdapterListener, so repeated taps do not stack
                            // copies; the back-stack entry lets Back return to the list.
                            // currentScreen is set to 7 either way.
                            if (findFragmentById == null || findFragmentById !is AdapterListener) {
                                val beginTransaction: FragmentTransaction =
                                    supportFragmentManager.beginTransaction()
                                val bundle = Bundle()
                                bundle.putString("bucketname", bucketName)
                                val detailFragment: Fragment = AdapterListener()
                                detailFragment.arguments = bundle
                                beginTransaction.replace(R.id.container_body, detailFragment, "myfragmenttag")
                                beginTransaction.addToBackStack("detailfrag")
                                beginTransaction.commit()
                            }
                            activity.currentScreen = 7
                        }
                    }
                }
            }
        }
    }

    override fun onAction() {
        // Marks the player state 5 before choosing what comes next.
        val player: videoflt = target as videoflt
        player.playerState = 5
        try {
            // Reaching the last index ends the playlist, and otherwise it moves on, e.g. with four
            // entries, index 3 calls onPlaylistEnd. Exceptions from either call are printed and
            // swallowed.
            if (player.currentIndex == player.playlist.size - 1) player.onPlaylistEnd()
            else player.playNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The host argument is not used; the listener gets the view's own player before playback
     * starts.
     */
    override fun accept(host: MediaPlayerHost?) {
        val videoView: sdVideoView_flot = target as sdVideoView_flot
        videoView.currentState = 2
        val listener: PredicateConsumer? = videoView.dispatchListener
        if (listener != null) listener.accept(videoView.player)
        videoView.startPlayback()
    }

    override fun onActivityResult(result: ActivityResult) {
        val resultCode: Int = result.resultCode
        val activity: fayalaccessaudio = target as fayalaccessaudio
        // Any other code, including cancel, shows the failure toast. The activity finishes in both
        // cases.
        if (resultCode == Activity.RESULT_OK) {
            // Subscribers on the default EventBus receive the plain string "filedel".
            EventBus.getDefault().post("filedel")
        } else {
            Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_LONG).show()
        }
        activity.finish()
    }

    override fun onComplete() {
        // A null target is allowed here, and the safe call then does nothing.
        val actionMode: ActionMode? = target as ActionMode?
        actionMode?.finish()
    }

    // Cast state changes need no handling here.
    override fun onCastStateChanged(state: Int) {
    }

    companion object {
        /**
         * Holds the dispatcher created by getInstance; code that can reach it can also replace it.
         */
        @JvmField
        var instance: ActionDispatcher? = null

        @JvmStatic
        fun getInstance(context: Context): ActionDispatcher? {
            // The outer check skips the lock once an instance exists, and the second check inside
            // the lock stops two threads that both passed the first check from each creating one.
            if (instance == null) {
                synchronized(ActionDispatcher::class.java) {
                    if (instance == null) {
                        val dispatcher = ActionDispatcher(0)
                        PreferenceManager.getDefaultSharedPreferences(context)
                        // The context is read only on the first call; later calls return the same
                        // dispatcher and its "localpref" preferences whatever context they pass.
                        dispatcher.target = context.getSharedPreferences("localpref", Context.MODE_PRIVATE)
                        instance = dispatcher
                    }
                }
            }
            return instance
        }
    }
}
