/*
 * Judges an event group by turning each item into its string form and asking the FilterRule
 * whether that list matches; filter returns true only for a non-empty group the rule does not
 * match.
 */
package io.bidmachine.rendering.internal.groups;

import io.bidmachine.rendering.internal.event.EventGroupFilter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListGroupFilter implements EventGroupFilter {

    private final FilterRule store;

    public ListGroupFilter(FilterRule store) {
        this.store = store;
    }

    @Override
    public boolean filter(List group) {
        if (group.isEmpty()) return false;

        List<String> convertedGroup = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(group, 10));
        for (Object item : group) {
            // Items must be non-null, because toString is called on each.
            convertedGroup.add(item.toString());
        }
        return !store.matches(convertedGroup);
    }
}
