/*
 * Holds process-wide rendering settings in one singleton: a user agent provider, a network request
 * builder and a factory for media file cache managers, all readable through static getters.
 * initialize stores the builder and cache provider once, guarded by an atomic flag, so only the
 * first call takes effect. setLoggingEnabled switches both loggers together. createRepository
 * builds a RepositoryImpl around a given cache manager, using a fresh coroutine scope and the
 * current component environment.
 */
package io.bidmachine.rendering

import android.content.Context
import io.bidmachine.iab.mraid.MraidLog
import io.bidmachine.rendering.internal.ComponentEnvironment
import io.bidmachine.rendering.internal.Logger2
import io.bidmachine.rendering.internal.repository.RepositoryImpl
import io.bidmachine.rendering.utils.NetworkRequestBuilder
import io.bidmachine.rendering.utils.UserAgentProvider
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.cache.MediaFileCacheManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object Rendering {

    /**
     * Flips to true on the first initialize call and is never reset here, so every later
     * initialize returns without changing anything.
     */
    @JvmField
    val initialized = AtomicBoolean(false)

    @JvmField
    var userAgentProvider: UserAgentProvider? = null
    @JvmField
    var networkRequestBuilder: NetworkRequestBuilder? = null

    /**
     * Volatile so a provider stored by initialize on one thread is seen by readers on other
     * threads.
     */
    @JvmField
    @Volatile
    var mediaFileCacheManagerProvider: (() -> MediaFileCacheManager)? = null

    @JvmStatic
    fun setUserAgentProvider(userAgentProvider: UserAgentProvider?) {
        this.userAgentProvider = userAgentProvider
    }

    @JvmStatic
    fun getUserAgent(): String? {
        // Yields null when no provider has been set.
        return this.userAgentProvider?.getUserAgent()
    }

    @JvmStatic
    fun getNetworkRequestBuilder(): NetworkRequestBuilder? {
        return this.networkRequestBuilder
    }

    @JvmStatic
    fun getMediaFileCacheManagerProvider(): (() -> MediaFileCacheManager)? {
        return mediaFileCacheManagerProvider
    }

    fun setLoggingEnabled(isLoggingEnabled: Boolean) {
        Logger2.setEnabled(isLoggingEnabled)
        MraidLog.setLoggingEnabled(isLoggingEnabled)
    }

    fun initialize(
        context: Context,
        networkRequestBuilder: NetworkRequestBuilder,
        mediaFileCacheManagerProvider: () -> MediaFileCacheManager
    ) {
        // compareAndSet lets exactly one caller through, even when calls race: if two threads call
        // at once, only the one that moves the flag from false to true stores its builder and
        // provider.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        this.networkRequestBuilder = networkRequestBuilder
        this.mediaFileCacheManagerProvider = mediaFileCacheManagerProvider
    }

    fun createRepository(
        mediaFileCacheManager: MediaFileCacheManager
    ): Repository {
        // Each call makes a new scope on the SDK IO dispatcher with a SupervisorJob, so one
        // failing child coroutine does not cancel its siblings; nothing here cancels that scope.
        return RepositoryImpl(
            mediaFileCacheProvider = MediaFileCacheProvider(mediaFileCacheManager),
            scope = CoroutineScope(context = SupervisorJob() + SdkDispatchers.getDispatchers().io),
            environment = ComponentEnvironment.getEnvironment(),
        )
    }

}
