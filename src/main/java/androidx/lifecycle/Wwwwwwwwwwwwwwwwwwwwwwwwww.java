/*
 * Returns the shared CreationExtras.Empty instance for any owner passed, including null. The
 * argument is never read, so no extras are ever supplied through this path.
 */
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.jetbrains.annotations.NotNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww {

    @NotNull
    public static CreationExtras Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(HasDefaultViewModelProviderFactory HasDefaultViewModelProviderFactory) {
        return CreationExtras.Empty.INSTANCE;
    }


}
