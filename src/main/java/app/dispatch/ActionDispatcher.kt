package app.dispatch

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
import app.video.helper.PlaybackSnapshot
import app.data.SongEntity
import app.image.StreamProvider
import app.image.UriScheme
import app.loader.ImageLoaderSource
import app.media.CompletionCallback
import app.media.MediaStoreUtils
import app.playlist.EmptyArrays
import app.stream.StreamWrapper
import app.ui.DirectoryListener
import app.ui.ImageTarget
import app.ui.adapter2.PlaylistFragment
import app.ui.adapter2.TrackAdapter
import app.ui.bucket.BucketDetailFragment
import app.ui.list.DirectoryAdapter
import app.ui.list.ItemClickTask
import app.ui.list.OnItemClickListener
import app.ui.list.OnItemLongClickListener
import app.video.helper.BucketItem
import app.video.helper.MediaItem
import mp3.music.download.player.music.search.R
import mp3.music.download.player.music.search.activity.MainActivity
import mp3.music.download.player.music.search.activity.fayalaccessaudio
import mp3.music.download.player.music.search.vid.videoflt
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.AccessibleObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import kotlin.coroutines.coroutineContext

/**
 * Shared callback whose behaviour is selected by [kind]; [target] holds the object it acts on.
 */
class ActionDispatcher : OnItemClickListener, k.d, ImageTarget, z.b<Any?>, OnItemLongClickListener,
    ActivityResultCallback<Any?>, CompletionCallback, StreamProvider, CastStateListener, k.b,
    z2.g_2<Any?> {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor() {
        this.kind = 4
        System.getProperty("java.io.tmpdir")
        this.target = ArrayList<Any?>()
    }

    override fun getBytes(): ByteArray? {
        return target as ByteArray?
    }

    override fun onItemClick(position: Int, view: View): Boolean {
        // The click is handled later on the handler's thread, after this callback has returned.
        // Returning true reports it as consumed.
        Handler().post(ItemClickTask(this, position))
        return true
    }

    override fun onItemLongClick(position: Int, view: View) {
        when (kind) {
            1 -> {
                val fragment: PlaybackSnapshot = target as PlaybackSnapshot
                // While an action mode is open, a long press toggles selection instead of
                // navigating.
                if (fragment.actionModeHelper.actionMode != null) {
                    PlaybackSnapshot.toggleSelection(fragment, position)
                    fragment.adapter.notifyItemChanged(position)
                } else if (fragment.activity is MainActivity) {
                    val path: String = fragment.adapter.getPath(position)
                    (fragment.activity as MainActivity).navigate(100, path)
                }
            }
            11 -> {
                val fragment: PlaylistFragment = target as PlaylistFragment
                val adapter: TrackAdapter? = fragment.adapter
                if (adapter != null) {
                    if (fragment.actionModeHelper.actionMode != null) {
                        val selected: SparseBooleanArray = adapter.selectedItems
                        // Deselecting deletes the key rather than storing false, so the array
                        // holds only selected positions.
                        if (selected.get(position, false)) selected.delete(position)
                        else selected.put(position, true)
                        adapter.notifyDataSetChanged()
                    } else if (fragment.activity is MainActivity) try {
                        val context = fragment.context
                        fragment.context
                        val songs = fragment.adapter.songs
                        val ids: LongArray
                        // Null or empty song lists play as the shared empty id array. The position
                        // is still passed through.
                        if (songs != null && !songs.isEmpty()) {
                            val size = songs.size
                            ids = LongArray(songs.size)
                            for (index in 0 until size) {
                                ids[index] = (songs[index] as SongEntity).id
                            }
                        } else {
                            ids = EmptyArrays.EMPTY_LONG_ARRAY
                        }
                        MediaStoreUtils.playSongs(context, ids, position, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                val fragment: DirectoryListener = target as DirectoryListener
                val adapter: DirectoryAdapter? = fragment.adapter
                if (adapter != null) {
                    if (fragment.actionModeHelper.actionMode != null) {
                        val selected: SparseBooleanArray = adapter.selectedItems
                        if (selected.get(position, false)) selected.delete(position)
                        else selected.put(position, true)
                        adapter.notifyItemChanged(position)
                    } else if (fragment.activity is MainActivity) {
                        val items = fragment.adapter.items
                        // A null items list or a null entry at the position does nothing.
                        val item: MediaItem? = if (items != null) items[position] as MediaItem? else null
                        if (item != null) {
                            val bucket: BucketItem = item as BucketItem
                            val activity: MainActivity = fragment.activity as MainActivity
                            val bucketName: String = bucket.bucketName.toString()
                            val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                            val findFragmentById: Fragment? =
                                supportFragmentManager.findFragmentById(R.id.container_body)
                            // The detail screen is pushed only if it isn't already showing. This
                            // avoids stacking duplicate detail fragments on repeated presses.
                            if (findFragmentById == null || findFragmentById !is BucketDetailFragment) {
                                val beginTransaction: FragmentTransaction =
                                    supportFragmentManager.beginTransaction()
                                val bundle = Bundle()
                                bundle.putString("bucketname", bucketName)
                                val detailFragment: Fragment = BucketDetailFragment()
                                detailFragment.arguments = bundle
                                beginTransaction.replace(R.id.container_body, detailFragment, "myfragmenttag")
                                beginTransaction.addToBackStack("detailfrag")
                                beginTransaction.commit()
                            }
                            // The current screen is set even when no transaction was made.
                            activity.currentScreen = 7
                        }
                    }
                }
            }
        }
    }

    override suspend fun collect(collector: z2.h_2<Any?>) {
        // The collector is wrapped together with the caller's coroutine context. The finally block
        // releases the wrapper even when the block throws or is cancelled.
        val safeCollector = a3.i_2(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend (z2.h_2<Any?>) -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    fun build(): w.k_2 {
        // The target must be a Context that was set before build. A null target fails with the
        // message below.
        val context: Context = target as Context?
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = w.k_2()
        component.j = z.a_2.a(w.n_2.a)
        val contextFactory = z.c_2(context)
        component.k = contextFactory
        val contextCallback = j.a_2(17, contextFactory)
        // Each z.a_2.a result is created once and shared, so the later stages reuse the same
        // providers instead of rebuilding them.
        component.l = z.a_2.a(a4.f_2(contextFactory, contextCallback, 23, false))
        val contextRef = component.k
        val contextSource = s5.g_2(3, contextRef)
        // A kind-5 dispatcher over the context factory serves as the package-name provider; get()
        // reads it from the Context.
        val contextDispatcher = ActionDispatcher(5, contextRef)
        val sharedProvider = z.a_2.a(a4.f_2(contextSource, contextDispatcher, 5, false))
        component.m = sharedProvider
        val constantFactory = d1.f_2(4)
        val schedulerContext = component.k
        val scheduledFactory = j5.d(schedulerContext, sharedProvider, constantFactory, 1)
        val rootProvider = component.j
        val boundProvider = component.l
        val firstStage = b0.b(rootProvider, boundProvider, scheduledFactory, sharedProvider, sharedProvider)
        val secondStage = c0.l()
        secondStage.j = schedulerContext
        secondStage.k = boundProvider
        secondStage.l = sharedProvider
        secondStage.p = scheduledFactory
        secondStage.m = rootProvider
        secondStage.n = sharedProvider
        secondStage.o = sharedProvider
        val thirdStage = a0.a_2()
        thirdStage.j = rootProvider
        thirdStage.k = sharedProvider
        thirdStage.l = scheduledFactory
        thirdStage.m = sharedProvider
        component.n = z.a_2.a(j5.d(firstStage, secondStage, thirdStage, 12))
        return component
    }

    fun releaseAll() {
        val items = target as ArrayList<*>
        // Non-null entries are rejected; releasing a null entry fails and is skipped.
        for (item in items) {
            if (item != null) {
                throw ClassCastException()
            }
            try {
                throw NullPointerException()
            } catch (e: Exception) {
            }
        }
        items.clear()
    }

    override fun f() {
        val player: videoflt = target as videoflt
        player.playerState = 5
        try {
            // At the last index the playlist-end handler runs; otherwise the next item plays. The
            // state is set to 5 before either.
            if (player.currentIndex == player.playlist.size - 1) player.onPlaylistEnd()
            else player.playNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun g(player: i.c_2?) {
        val videoView: sdVideoView_flot = target as sdVideoView_flot
        // State 2 is recorded and the listener is notified before playback starts, so the listener
        // sees the prepared state.
        videoView.currentState = 2
        val listener: j.a_2? = videoView.preparedListener
        if (listener != null) listener.g(videoView.mediaPlayer)
        videoView.startPlayback()
    }

    override fun get(): Any? {
        val packageName: String? = ((target as z.c_2<*>).j as Context).packageName
        if (packageName == null) {
            // Wording matches the provider contract; a null package name must fail here instead of
            // being returned.
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    @Throws(IOException::class)
    override fun getStream(uri: String): InputStream? {
        val stream = (target as ImageLoaderSource).getStream(uri)
        val ordinal: Int = UriScheme.ofUri(uri).ordinal
        // Only the first two UriScheme ordinals get their stream wrapped. Every other scheme
        // returns the loader's stream unchanged.
        if (ordinal != 0 && ordinal != 1) {
            return stream
        }
        return StreamWrapper(stream, 0)
    }

    fun constructorFor(typeToken: w1.a_2<*>): u1.m<*> {
        val instanceCreators = target as Map<*, *>
        val type: Type = typeToken.b
        // Lookup goes first by the full generic type, then by the raw class. A match on either one
        // ends here before any constructor search.
        if (instanceCreators[type] != null) {
            throw ClassCastException()
        }
        val rawType: Class<*> = typeToken.a
        if (instanceCreators[rawType] != null) {
            throw ClassCastException()
        }
        var constructor: u1.m<*>? = null
        var defaultConstructor: j.a_2? = null
        try {
            // A declared no-argument constructor wins over every collection or map fallback below.
            // It is made accessible so that private constructors can also be used.
            val declaredConstructor: AccessibleObject = rawType.getDeclaredConstructor()
            if (!declaredConstructor.isAccessible) {
                declaredConstructor.isAccessible = true
            }
            defaultConstructor = j.a_2(15, declaredConstructor)
        } catch (ignored: NoSuchMethodException) {
        }
        if (defaultConstructor != null) {
            return defaultConstructor
        }
        // Interfaces have no constructor, so they fall through to these defaults. The more
        // specific checks must come first: SortedSet before Set, and EnumSet before Set.
        // Reordering them would pick a broader default.
        if (Collection::class.java.isAssignableFrom(rawType)) {
            if (SortedSet::class.java.isAssignableFrom(rawType)) {
                constructor = d1.f_2(28)
            } else if (EnumSet::class.java.isAssignableFrom(rawType)) {
                constructor = l1.c_2(type)
            } else if (Set::class.java.isAssignableFrom(rawType)) {
                constructor = d1.f_2(29)
            } else if (Queue::class.java.isAssignableFrom(rawType)) {
                constructor = u1.e(0)
            } else {
                constructor = u1.e(1)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            if (SortedMap::class.java.isAssignableFrom(rawType)) {
                constructor = u1.e(2)
            } else {
                var stringKeys = true
                // Without type arguments (a raw Map), keys are treated as strings.
                if (type is ParameterizedType) {
                    val keyType: Type = type.actualTypeArguments[0]
                    val canonicalKey: Type = u1.d.b(keyType)
                    val keyClass: Class<*> = u1.d.f(canonicalKey)
                    canonicalKey.hashCode()
                    if (!String::class.java.isAssignableFrom(keyClass)) {
                        stringKeys = false
                    }
                }
                // Only a key type that is String or a subtype selects the string-keyed default.
                constructor = if (stringKeys) d1.f_2(27) else d1.f_2(26)
            }
        }
        if (constructor != null) {
            return constructor
        }
        // This is the last resort, reached only when the type is neither a Collection nor a Map
        // and has no no-argument constructor.
        return j5.d(rawType, type)
    }

    override fun onActivityResult(result: Any?) {
        val resultCode: Int = (result as ActivityResult).resultCode
        val activity: fayalaccessaudio = target as fayalaccessaudio
        // -1 is Activity.RESULT_OK. Any other code, including cancel, shows the failure toast. The
        // activity finishes in both cases.
        if (resultCode == -1) {
            s5.d.b().e("filedel")
        } else {
            Toast.makeText(activity, activity.getString(R.string.failed), 1).show()
        }
        activity.finish()
    }

    override fun onComplete() {
        // A null target is allowed, and completion then does nothing.
        val actionMode: ActionMode? = target as ActionMode?
        actionMode?.finish()
    }

    // Cast state changes need no handling here.
    override fun onCastStateChanged(state: Int) {
    }

    override fun toString(): String {
        when (kind) {
            // Only kind 18 holds a Map whose contents describe this object; other kinds use the
            // default identity string.
            18 -> return (target as Map<*, *>).toString()
            else -> return super.toString()
        }
    }

    companion object {
        @JvmField
        var instance: ActionDispatcher? = null

        @JvmStatic
        fun getInstance(context: Context): ActionDispatcher? {
            // This is double-checked locking. The unsynchronized test skips the lock once an
            // instance exists. The second test inside the lock stops two threads that both saw
            // null from each building a dispatcher.
            if (instance == null) {
                synchronized(ActionDispatcher::class.java) {
                    if (instance == null) {
                        val dispatcher = ActionDispatcher(0)
                        PreferenceManager.getDefaultSharedPreferences(context)
                        // The singleton always uses kind 0, and its target is the "localpref"
                        // preferences file in private mode (0), not the default preferences.
                        dispatcher.target = context.getSharedPreferences("localpref", 0)
                        instance = dispatcher
                    }
                }
            }
            // This returns whichever instance was first stored. A later call with another context
            // gets the same preferences object.
            return instance
        }

        /** Packs eight 4-bit values into one int, lowest nibble first. */
        @JvmStatic
        fun packFlags(
            nibble0: Int, nibble1: Int, nibble2: Int, nibble3: Int,
            nibble4: Int, nibble5: Int, nibble6: Int, nibble7: Int
        ): Int {
            // Nibble n ends up at bits 4n to 4n+3. For example, arguments 1 through 8 give
            // 0x87654321. Inputs are not masked, so a value above 15 spills into the next nibble's
            // bits.
            return nibble0 or (nibble1 shl 4) or
                (((nibble3 shl 4) or nibble2) shl 8) or
                (((((nibble7 shl 4) or nibble6) shl 8) or ((nibble5 shl 4) or nibble4)) shl 16)
        }
    }
}
