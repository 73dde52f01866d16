package flow.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

/**
 * Wraps downstream so each value is emitted within emitContext; emitRef is built once, so emit
 * creates no new lambda per value.
 */
internal class UndispatchedCollector<T>(
    downstream: FlowCollector<T>,
    private val emitContext: CoroutineContext
) : FlowCollector<T> {
    // Forwards each value to the downstream collector
    private val emitRef: suspend (T) -> Unit = { downstream.emit(it) }

    // Thread context state of emitContext, computed once and reused on every emit
    private val threadState = threadContextElements(emitContext)

    override suspend fun emit(value: T) = emitWithContext(emitContext, value, threadState, emitRef)
}
