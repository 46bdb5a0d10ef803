/*
 * Resolves a URL media source through the repository and hands the outcome to a result callback,
 * converting any failure into an error.
 */
package io.bidmachine.rendering.internal.repository

import io.bidmachine.rendering.Repository
import io.bidmachine.rendering.model.Error
import io.bidmachine.rendering.model.UrlMediaSource

internal class ResolveUriCoroutine(
    private val repository: MediaRepository,
    private val source: UrlMediaSource,
    private val component: Any?,
    private val callback: Repository.ResultCallback
) {

    suspend fun run() {
        val result = repository.resolveUri(source, component)
        val uri = result.getOrNull()
        // A success that holds null also takes the failure branch, where the repository's unknown
        // exception is used because no exception exists.
        if (uri != null) {
            repository.deliverSuccess(callback, uri)
        } else {
            repository.deliverFailure(
                callback,
                Error.fromThrowable(result.exceptionOrNull() ?: repository.unknownException())
            )
        }
    }
}
