/*
 * Starts coroutine blocks directly on the calling thread instead of through a dispatcher.
 * startCoroutine runs a suspend lambda with the completion's thread context installed, then passes
 * a thrown exception or an immediate result to the continuation. startUndispatched runs a block
 * for a ScopeCoroutine and, unless the block suspends, completes that coroutine at once and
 * returns its final value. The suppression allows access to internal kotlinx.coroutines members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// ディスパッチせずに現在のスレッドで block を開始する
fun <R, T> ((R, Continuation<T>) -> Any?).startCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    val startingContinuation = probeCoroutineCreated(completion)

    val result = try {
        val context = completion.context
        // Restoring in finally puts back the caller's thread context elements even when the block
        // throws.
        val oldValue = updateThreadContext(context, null)
        try {
            invoke(receiver, startingContinuation)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        startingContinuation.resumeWith(Result.failure(e))
        return
    }

    // 中断しなかった場合は結果をそのまま渡す
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        startingContinuation
            .resumeWith(
                Result.success(
                    result as T
                )
            )
    }
}

internal fun <T, R> startUndispatched(
    completion: ScopeCoroutine<T>,
    receiver: R,
    block: (R, Continuation<T>) -> Any?
): Any? {
    val result = try {
        block(receiver, completion)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return when {
        // 中断した場合はそのまま返す
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            val state = completion.makeCompletingOnce(
                result
            )
            // COMPLETING_WAITING_CHILDREN means children are still running, so the caller sees a
            // suspension and the coroutine finishes later.
            when {
                // 子の完了待ち
                state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                // 例外で完了した場合は呼び出し元へ伝播させる
                state is CompletedExceptionally -> throw state.cause
                else ->
                    state.unboxState()
            }
        }
    }
}
