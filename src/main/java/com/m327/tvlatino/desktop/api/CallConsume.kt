/*
 * Runs an OkHttp call on the IO dispatcher and hands the block the response and a check that the
 * caller is still active; the response is closed afterwards. Cancelling the coroutine cancels the
 * call, and the cancellation reaches the caller.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response

internal suspend fun <T> Call.consume(block: (Response, () -> Boolean) -> T): T = withContext(Dispatchers.IO) {
    val scope = this
    val cancelCall = coroutineContext.job.invokeOnCompletion { cancel() }
    try {
        execute().use { response -> block(response) { scope.isActive && !isCanceled() } }
    } finally {
        cancelCall.dispose()
    }
}
