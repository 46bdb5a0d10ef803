/*
 * An ad state that carries its environment and builds its lifecycle scope on first access to
 * scope.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.ComponentEnvironment

internal class ComponentStateHolder(
    tag: String,
    val dependencies: ComponentEnvironment
) : DefaultAdState(tag) {

    /**
     * In PUBLICATION mode, racing threads may each build a scope, but only the first stored value
     * is kept.
     */
    private val scopeLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        LifecycleScope(owner = this, environment = dependencies)
    }
    val scope: LifecycleScope by scopeLazy
}
