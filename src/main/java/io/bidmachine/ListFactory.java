/*
 * Builds a two-element List from the given objects, in argument order, through an array-based
 * helper.
 */
package io.bidmachine;

import androidx.browser.customtabs.ImmutableLists;

import java.util.List;

public final class ListFactory {

    public static List of(Object object1, Object object2) {
        return ImmutableLists.ofArray(new Object[]{object1, object2});
    }

}
