/*
 * Context wrapper that keeps the base context's application theme but answers getResources() with
 * a DrawableResource built once in the constructor, so drawable lookups through this context
 * consult the CDDrawableRepository before the base resources.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

public class CDDrawableContextWrapper extends ContextThemeWrapper {

    private Resources wrapResource;

    public CDDrawableContextWrapper(Context base, CDDrawableRepository repository) {
        super(base, base.getApplicationInfo().theme);
        wrapResource = new DrawableResource(base.getResources(), repository);
    }

    @Override
    public Resources getResources() {
        return wrapResource;
    }
}
