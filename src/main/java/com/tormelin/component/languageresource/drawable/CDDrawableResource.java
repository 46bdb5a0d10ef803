/*
 * CDResource implementation that owns one CDDrawableRepository for a drawable directory and shares
 * it between every Context and Resources wrapper it creates. All of them therefore use one cache,
 * and clearCache() affects all of them.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;

public class CDDrawableResource implements CDResource {

    CDDrawableRepository repository;

    public CDDrawableResource( Resources res,  String drawableDir) {
        repository = new CDDrawableRepository(res, drawableDir);
    }

    @Override
    public void clearCache() {
        repository.clearCache();
    }

    @Override
    public Context wrapBaseContext( Context base) {
        return new CDDrawableContextWrapper(base, repository);
    }

    @Override
    public Resources wrapResource( Resources res) {
        return new DrawableResource(res, repository);
    }
}
