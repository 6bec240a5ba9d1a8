/*
 * Gathers unrelated operations on one object, and each method casts the target field to a
 * different type: a byte array, a suspend lambda, a Context, a list, a z.c_2 wrapper, an
 * ImageLoaderSource or a map. The methods share nothing but target, so whoever fills it must store
 * the type the called method expects. Any other type throws ClassCastException. Null is accepted
 * only by getBytes, which returns it, and by toString.
 */
package app.dispatch

// Moved aside from ActionDispatcher.kt (this file stays out of the build): its library roles,
// copied internals with obfuscated types that only other library copies reach: a byte source,
// the kotlinx Flow collect, a Dagger/datatransport component build, a Dagger provider get(),
// Universal-Image-Loader getStream, Gson ConstructorConstructor (constructorFor), releaseAll,
// the kind-18 toString and packFlags.
import android.content.Context
import app.image.StreamProvider
import app.image.UriScheme
import app.loader.ImageLoaderSource
import app.stream.StreamWrapper
import app.ui.ImageTarget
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

class ActionDispatcherLibraryRoles : ImageTarget, z.b<Any?>, StreamProvider, z2.g_2<Any?> {
    @JvmField
    val kind: Int = 0

    @JvmField
    var target: Any? = null

    override fun getBytes(): ByteArray? {
        return target as ByteArray?
    }

    /**
     * The target lambda receives an a3.i_2 built from the collector and the caller's coroutine
     * context, not the collector itself. releaseIntercepted runs in finally, so it happens both
     * after normal completion and after an exception.
     */
    override suspend fun collect(collector: z2.h_2<Any?>) {
        val safeCollector = a3.i_2(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend (z2.h_2<Any?>) -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    fun build(): w.k_2 {
        // A null target stops the build with "android.content.Context must be set" before any
        // field is written.
        val context: Context = target as Context?
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = w.k_2()
        component.j = z.a_2.a(w.n_2.a)
        val contextFactory = z.c_2(context)
        component.k = contextFactory
        val contextCallback = j.a_2(17, contextFactory)
        component.l = z.a_2.a(a4.f_2(contextFactory, contextCallback, 23, false))
        // component.k must already hold the context factory at this point; the later stages read
        // k, j and l back from the component.
        val contextRef = component.k
        val contextSource = s5.g_2(3, contextRef)
        val contextDispatcher = ActionDispatcher(5, contextRef)
        // This one sharedProvider instance is stored in component.m and handed to all three
        // stages, several times each, so they all use the same object.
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
        // The list is cleared only after every entry has passed the loop; a non-null entry throws
        // first and leaves the list as it was.
        items.clear()
    }

    override fun get(): Any? {
        val packageName: String? = ((target as z.c_2<*>).j as Context).packageName
        // A null package name throws rather than being returned as null.
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    @Throws(IOException::class)
    override fun getStream(uri: String): InputStream? {
        val stream = (target as ImageLoaderSource).getStream(uri)
        val ordinal: Int = UriScheme.ofUri(uri).ordinal
        // Only UriScheme ordinals 0 and 1 get a StreamWrapper with 0; streams for every other
        // scheme are returned exactly as the source gave them.
        if (ordinal != 0 && ordinal != 1) {
            return stream
        }
        return StreamWrapper(stream, 0)
    }

    fun constructorFor(typeToken: w1.a_2<*>): u1.m<*> {
        val instanceCreators = target as Map<*, *>
        val type: Type = typeToken.b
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
            // A no-argument constructor, private ones included, wins over every fallback below; it
            // is made accessible when it is not already.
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
        // Checks run from the narrowest type down: SortedSet and EnumSet are both Sets, so testing
        // Set first would catch them.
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
                // Without type arguments the key is taken as String. For an interface field typed
                // Map<Integer, String> there is no declared constructor, the key class is Integer,
                // and d1.f_2(26) is chosen.
                if (type is ParameterizedType) {
                    val keyType: Type = type.actualTypeArguments[0]
                    val canonicalKey: Type = u1.d.b(keyType)
                    val keyClass: Class<*> = u1.d.f(canonicalKey)
                    canonicalKey.hashCode()
                    if (!String::class.java.isAssignableFrom(keyClass)) {
                        stringKeys = false
                    }
                }
                constructor = if (stringKeys) d1.f_2(27) else d1.f_2(26)
            }
        }
        if (constructor != null) {
            return constructor
        }
        // Types that are neither a Collection nor a Map and lack a no-argument constructor end up
        // here.
        return j5.d(rawType, type)
    }

    override fun toString(): String {
        when (kind) {
            18 -> return (target as Map<*, *>).toString()
            else -> return super.toString()
        }
    }

    companion object {
        /** Packs eight 4-bit values into one int, lowest nibble first. */
        @JvmStatic
        fun packFlags(
            nibble0: Int, nibble1: Int, nibble2: Int, nibble3: Int,
            nibble4: Int, nibble5: Int, nibble6: Int, nibble7: Int
        ): Int {
            // Nibble k lands at bit 4k, so packFlags(1, 2, 3, 4, 5, 6, 7, 8) gives 0x87654321.
            // Inputs are not masked: a value above 15 spills into the next nibble, so nibble0 = 16
            // sets the same bit as nibble1 = 1.
            return nibble0 or (nibble1 shl 4) or
                (((nibble3 shl 4) or nibble2) shl 8) or
                (((((nibble7 shl 4) or nibble6) shl 8) or ((nibble5 shl 4) or nibble4)) shl 16)
        }
    }
}
