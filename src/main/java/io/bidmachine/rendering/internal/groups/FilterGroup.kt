package io.bidmachine.rendering.internal.groups

/**
 * Holds and manages a dynamic, synchronized set of enabled/disabled filter keys.
 * Initially, all filters from [filters] are enabled.
 *
 * @property filters The list of filter keys that are considered part of this group.
 */
class FilterGroup(private val filters: List<String>) : FilterRule {

    // Set of currently enabled filters
    private val enabledFilters: HashSet<String> = HashSet(filters)

    /**
     * Checks if a given filter is enabled. The "default" filter is always enabled.
     */
    fun isEnabled(filter: String): Boolean = synchronized(enabledFilters) {
        // "default" counts as enabled even though it is never stored, so it cannot be switched off
        // through this set.
        filter == "default" || enabledFilters.contains(filter)
    }

    /**
     * Applies a bundle of filter rules to this group.
     */
    override fun applyRules(rules: String) = synchronized(enabledFilters) {
        // Rules are space-separated tokens; blank tokens from repeated spaces are dropped, and the
        // whole bundle is applied under one lock so readers never see a half-applied bundle.
        rules.split(" ")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .forEach(::applyRule)
    }

    /**
     * Checks whether any of the given filter keys are currently enabled.
     */
    override fun isAnyEnabled(filters: List<String>): Boolean = synchronized(enabledFilters) {
        // An empty key list counts as enabled, so unfiltered items always pass.
        filters.isEmpty() || filters.any(::isEnabled)
    }


    // "&name" enables a filter, "!name" disables it; anything else is ignored.
    fun applyRule(rule: String) {
        when {
            // A bare "&" or "!" yields an empty key, which is added or removed like any other.
            rule.startsWith("&") -> enableFilter(rule.substring(1))
            rule.startsWith("!") -> disableFilter(rule.substring(1))
            else -> {}
        }
    }

    fun enableFilter(filter: String) {
        if (!enabledFilters.contains(filter)) {
            enabledFilters.add(filter)
        }
    }

    fun disableFilter(filter: String) {
        if (filter != "default") {
            enabledFilters.remove(filter)
        }
    }
}
