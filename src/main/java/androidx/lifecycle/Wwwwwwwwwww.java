/*
 * Builds ViewModelProvider.Factory instances and routes ViewModel creation through them from
 * static helpers. One helper builds a factory from ViewModelInitializer varargs through the
 * Factory companion. Three take a factory and a model class and differ in what reaches the
 * factory. One converts a KClass and passes it with the extras, one passes a Java Class without
 * the extras, and one does not call the factory at all.
 */
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.JvmStatic;
import kotlin.reflect.KClass;

import org.jetbrains.annotations.NotNull;

public final class Wwwwwwwwwww {
    static {
        // Reading this static field initializes ViewModelProvider.Factory and its Companion when
        // this class is initialized, before any of its static methods run.
        ViewModelProvider.Factory.Companion companion = ViewModelProvider.Factory.Companion;
    }

    @JvmStatic
    @NotNull
    public static ViewModelProvider.Factory Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(@NotNull ViewModelInitializer<?>... initializers) {
        // The varargs array goes to the companion's from method as is; with no arguments it
        // receives an empty array.
        return ViewModelProvider.Factory.Companion.from(initializers);
    }

    @NotNull
    public static ViewModel Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( ViewModelProvider.Factory factory,  @NotNull KClass modelClass,  @NotNull CreationExtras extras) {

        // getJavaClass turns the Kotlin KClass into a Java Class so the factory's Class-based
        // create overload can take it together with the extras.
        return factory.create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    @NotNull
    public static ViewModel Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( ViewModelProvider.Factory factory,  @NotNull Class modelClass,  @NotNull CreationExtras extras) {

        // Only the model class is forwarded, so the extras argument never reaches the factory on
        // this path.
        return factory.create(modelClass);
    }

    @NotNull
    public static ViewModel Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( ViewModelProvider.Factory factory,  @NotNull Class modelClass) {

        // Both the factory and the class are ignored; the result is whatever the internal
        // ViewModelProviders helper returns.
        return androidx.lifecycle.viewmodel.internal.ViewModelProviders.INSTANCE.unsupportedCreateViewModel$lifecycle_viewmodel_release();
    }

}
