/*
 * Acts as a factory function that builds a WebviewConfigurationDataSource from the DataStore that
 * the services registry holds under the "webview_config.pb" key.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource

internal class WebviewConfigurationDataSourceProvider(
    private val registry: ServicesRegistry
) : () -> WebviewConfigurationDataSource {
    /**
     * Each call does a fresh registry lookup and wraps the result in a new
     * WebviewConfigurationDataSource.
     */
    override operator fun invoke(): WebviewConfigurationDataSource {
        return WebviewConfigurationDataSource(
            registry.resolveService(
                ServiceKey("webview_config.pb", DataStore::class)
            ) as DataStore<com.unity3d.ads.core.data.model.WebviewConfiguration>
        )
    }
}
