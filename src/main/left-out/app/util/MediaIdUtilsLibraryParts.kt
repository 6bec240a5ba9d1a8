// Kept out of the build (see /work/coord/notes/WP-video.md): functions moved here from
// src/main/java/app/util/MediaIdUtils.kt. They are library internals (coroutine intrinsics, Firebase
// components, request builders) that nothing in the app calls and that need classes the tree lacks.
@file:JvmName("MediaIdUtilsLibraryParts")

package app.util

import java.io.Closeable
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import android.content.Context
import app.util2.PermissionUtils
import app.coroutines.ContextChain
import app.coroutines.Continuation2
import app.coroutines.CoroutineLauncher
import app.coroutines.EmptyContext
import app.coroutines.FoldFunction2
import app.di.ComponentDefinition
import app.di.ComponentDependency
import app.di.ContextVersionReader
import app.di.CyclicDependencyException
import app.di.DependencyKey
import app.di.DependencyNode
import app.di.DependencyType
import app.di.InstanceFactory
import app.exception.ThrowableSuppressor
import app.function.CoroutineBlock
import app.request.RequestBuilder
import app.request.RequestHolder
import result.FailureResult
import result.VoidResult
import app.versions.LibraryVersionInfo

/**
 * Folding starts from this context, so each element of the argument is merged onto it in the
 * argument's fold order.
 */
fun ContextChain.mergeCoroutineContext(context: ContextChain): ContextChain =
    // an empty context leaves this one as it is
    if (context !== EmptyContext.INSTANCE) context.fold(this, FoldFunction2.MERGE) as ContextChain else this

fun runCoroutine(
    block: CoroutineBlock,
    receiver: Continuation2,
    completion: Continuation2
) {
    try {
        CoroutineLauncher.resumeCancellable(
            PermissionUtils.intercepted(PermissionUtils.createCoroutine(receiver, completion, block)),
            VoidResult.value,
            null
        )
    } catch (e: Throwable) {
        // A failure while starting is reported twice: completion receives it as a FailureResult,
        // and it is also rethrown to the caller.
        completion.resumeWith(createFailure(e))
        throw e
    }
}

fun Throwable.addSuppressedThrowable(exception: Throwable) {
    // Skips a throwable suppressing itself, so e.addSuppressedThrowable(e) does nothing.
    if (this !== exception) {
        ThrowableSuppressor.INSTANCE.addSuppressed(this, exception)
    }
}

fun throwOnFailure(value: Any?) {
    // Any value that is not a FailureResult passes, null included.
    if (value is FailureResult) throw value.exception
}

fun RequestBuilder.finalizeBuilder(): RequestBuilder {
    // A builder whose target is already set cannot be finalized; markBuilt runs before sealed is
    // set.
    if (target != null) throw IllegalStateException()
    markBuilt()
    sealed = true
    return this
}

fun RequestHolder.finalizeRequest(): RequestHolder = apply {
    // The state is flushed before it is marked released.
    state.flush()
    state.released = true
}

/**
 * Closes this [Closeable], suppressing possible exception or error thrown by [Closeable.close]
 * function when it's being closed to handle a pending exception [cause] gracefully.
 */
fun Closeable?.closeWithSuppressed(cause: Throwable?) =
    when {
        this == null -> Unit
        // Without a pending cause, an exception from close propagates. With a cause, that
        // exception is attached to the cause and swallowed, and the cause itself is not thrown
        // here.
        cause == null -> close()
        else ->
            try {
                close()
            } catch (closeException: Throwable) {
                cause.addSuppressedThrowable(closeException)
            }
    }

fun buildLibraryComponent(libraryName: String, libraryVersion: String): ComponentDefinition {
    // The factory closes over this one LibraryVersionInfo, so every instance request returns the
    // same object; the component provides only LibraryVersionInfo and depends on nothing.
    val version = LibraryVersionInfo(libraryName, libraryVersion)
    val providedInterfaces: MutableSet<DependencyType<*>> = HashSet()
    val dependencies: MutableSet<ComponentDependency> = HashSet()
    val attributes: MutableSet<Any> = HashSet()
    providedInterfaces.add(DependencyType.of(LibraryVersionInfo::class.java))
    val factory = InstanceFactory { version }
    return ComponentDefinition(
        null,
        HashSet(providedInterfaces),
        HashSet(dependencies),
        0,
        1,
        factory,
        attributes
    )
}

fun createFailure(exception: Throwable): FailureResult {
    return FailureResult(exception)
}

fun detectCycles(components: ArrayList<ComponentDefinition>) {
    // Checks the components' dependency graph by repeatedly peeling off nodes that nothing depends
    // on. Each component gets one node, listed under every interface it provides.
    val nodesByKey = HashMap<DependencyKey, MutableSet<DependencyNode>>(components.size)
    for (component in components) {
        val node = DependencyNode(component)
        for (providedInterface in component.providedInterfaces) {
            val isValue = component.type == 0
            // Components of type 0 are keyed with false and must be unique per interface, so a
            // second one throws. Components of any other type share the true key, where repeats
            // are allowed.
            val key = DependencyKey(providedInterface, !isValue)
            if (!nodesByKey.containsKey(key)) {
                nodesByKey[key] = HashSet()
            }
            val nodes = nodesByKey[key]!!
            if (nodes.isNotEmpty() && isValue) {
                throw IllegalArgumentException("Multiple components provide $providedInterface.")
            }
            nodes.add(node)
        }
    }
    // link every node to the nodes providing its direct dependencies
    for (nodes in nodesByKey.values) {
        for (node in nodes) {
            for (dependency in node.component.dependencies) {
                if (dependency.injection == 0) {
                    // Only dependencies with injection 0 become edges; one with no provider is
                    // skipped, not reported.
                    val providers = nodesByKey[DependencyKey(dependency.type, dependency.kind == 2)] ?: continue
                    for (provider in providers) {
                        node.dependencies.add(provider)
                        provider.dependents.add(node)
                    }
                }
            }
        }
    }
    val allNodes = HashSet<DependencyNode>()
    for (nodes in nodesByKey.values) {
        allNodes.addAll(nodes)
    }
    val roots = HashSet<DependencyNode>()
    for (node in allNodes) {
        // Roots are nodes that nothing depends on; removing a root can leave its dependencies
        // without dependents, and they become roots in turn.
        if (node.dependents.isEmpty()) {
            roots.add(node)
        }
    }
    var processed = 0
    while (roots.isNotEmpty()) {
        val node = roots.iterator().next()
        roots.remove(node)
        processed++
        for (dependency in node.dependencies) {
            dependency.dependents.remove(node)
            if (dependency.dependents.isEmpty()) {
                roots.add(dependency)
            }
        }
    }
    // If every node was peeled, there is no cycle. For A depending on B, A is the only root;
    // removing it leaves B without dependents, so processed reaches 2. If B also depends on A,
    // neither is a root, processed stays 0, and both land in the cycle list.
    if (processed == components.size) {
        return
    }
    val cycle = ArrayList<ComponentDefinition>()
    for (node in allNodes) {
        // Only nodes that still have both dependents and dependencies after peeling are listed, so
        // a node that cycle members merely depend on, and that depends on nothing, is left out.
        if (node.dependents.isNotEmpty() && node.dependencies.isNotEmpty()) {
            cycle.add(node.component)
        }
    }
    throw CyclicDependencyException("Dependency cycle detected: " + Arrays.toString(cycle.toArray()))
}

fun buildComponentWithContext(
    libraryName: String,
    extractor: ContextVersionReader
): ComponentDefinition {
    // The interface array is empty, so the loop below adds nothing and LibraryVersionInfo stays
    // the only provided type.
    val interfaces = arrayOf<Class<*>>()
    val providedInterfaces: MutableSet<DependencyType<*>> = HashSet()
    val dependencies: MutableSet<ComponentDependency> = HashSet()
    val attributes: MutableSet<Any> = HashSet()
    providedInterfaces.add(DependencyType.of(LibraryVersionInfo::class.java))
    for (anInterface in interfaces) {
        PermissionUtils.checkNotNull(anInterface, "Null interface")
        providedInterfaces.add(DependencyType.of(anInterface))
    }
    val dependency = ComponentDependency.of(Context::class.java)
    if (providedInterfaces.contains(dependency.type)) {
        throw IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.")
    }
    dependencies.add(dependency)
    // On every call the factory looks up Context in the container and runs the extractor on it,
    // unlike buildLibraryComponent's fixed version.
    val factory = InstanceFactory { container ->
        LibraryVersionInfo(libraryName, extractor.extract(container.get(Context::class.java)))
    }
    return ComponentDefinition(
        null,
        HashSet(providedInterfaces),
        HashSet(dependencies),
        0,
        1,
        factory,
        attributes
    )
}

/**
 * Declares only abstract members and holds no state.
 */
abstract class MediaIdUtils {
    abstract fun readChunk(index: Int, data: ByteArray): Int
    abstract fun callWithArgs(vararg args: Any?): Any?
    abstract fun submit(value: Any?)
    abstract fun getScale(): Float
    abstract fun reset()
    abstract fun getLabel(): String
    abstract fun size(): Int
}

