/*
 * Helpers around ViewModelProvider.Factory. One builds a factory from initializers through the
 * Factory companion. One forwards a create call without its extras, and one always throws. The
 * static block touches the companion when the class loads, before any helper runs.
 */
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

import kotlin.jvm.JvmStatic;

public final class Wwwwwwwwwwwwwwwwwwww_2 {

    static {
        // The local variable is never used afterwards.
        ViewModelProvider.Factory.Companion companion = ViewModelProvider.Factory.Companion;
    }

    @JvmStatic
    public static ViewModelProvider.Factory Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ViewModelInitializer<?>... initializers) {
        return ViewModelProvider.Factory.Companion.from(initializers);
    }

    public static ViewModel Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ViewModelProvider.Factory factory, Class modelClass,
            CreationExtras extras) {
        // The extras are dropped, so only the class reaches the factory's single-argument create.
        return factory.create(modelClass);
    }

    public static ViewModel Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ViewModelProvider.Factory factory, Class modelClass) {
        // Throws for every factory and class; the message directs callers to a create that takes
        // CreationExtras.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }
}
