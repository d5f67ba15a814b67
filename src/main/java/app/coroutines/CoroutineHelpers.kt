/*
 * Runs a suspending block once with a value and a continuation, and turns what it returns right
 * away into either a resumption or a completion result. runBlockAndResume calls the block between
 * J_2.c and J_2.a on the completion's context. It then resumes the probed completion with the
 * value or the thrown exception, unless the block suspended. Both runScoped variants pass the B_2
 * itself, wrap a thrown exception in C_2 and hand the result to k0. They map the resulting state
 * to COROUTINE_SUSPENDED, a rethrown cause or a returned value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import e6.C_2
import e6.H0_2
import e6.c1_2
import j6.B_2
import j6.J_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun <R, T> runBlockAndResume(
    block: (R, Continuation<T>) -> Any?,
    value: R,
    completion: Continuation<T>
) {
    val probed = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = J_2.c(context, null)
        // J_2.a always gets back the value J_2.c returned, whether block returns or throws.
        try { block(value, probed) } finally { J_2.a(context, oldValue) }
    } catch (e: Throwable) {
        probed.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probed.resumeWith(Result.success(result as T))
    }
}

fun <T, R> runScoped(
    coroutine: B_2<T>,
    value: R,
    block: (R, Continuation<T>) -> Any?
): Any? {
    val result = try {
        block(value, coroutine)
    } catch (e: Throwable) {
        C_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // The result was returned --> try to complete the coroutine with it
    val state = coroutine.k0(result)
    return if (state === H0_2.b) COROUTINE_SUSPENDED else {
        if (state is C_2) { throw state.a }
        H0_2.h(state)
    }
}

fun <T, R> runScopedWithCancelCheck(
    coroutine: B_2<T>,
    value: R,
    block: (R, Continuation<T>) -> Any?
): Any? {
    var result = try { block(value, coroutine) } catch (e: Throwable) { C_2(e, false) }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // The result was returned --> try to complete
    val state = coroutine.k0(result)
    if (state === H0_2.b) return COROUTINE_SUSPENDED
    val cause = (state as? C_2)?.a
    // When the cause is a c1_2 whose a is this coroutine, only a C_2 produced by the block is
    // rethrown. Any other result is returned as it came from the block, without passing through
    // H0_2.h.
    if (cause is c1_2 && cause.a === coroutine) {
        // Failure raised for this coroutine itself: only the block's own failure is rethrown
        if (result is C_2) throw result.a
    } else {
        if (state is C_2) throw state.a
        result = H0_2.h(state)
    }
    return result
}
