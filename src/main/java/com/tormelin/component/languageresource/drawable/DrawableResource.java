/*
 * Resources subclass that serves drawables from a CDDrawableRepository first and falls back to the
 * wrapped Resources when the repository returns null. The string, text and plural getters
 * overridden here forward to the wrapped object. Methods not overridden run on this instance,
 * which is built from the original's assets, display metrics and configuration.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DrawableResource extends Resources {
    private CDDrawableRepository drawableRepository;

    private Resources wrapResource;

    public DrawableResource(Resources originRes, CDDrawableRepository repository) {
        // Building on the original's assets, metrics and configuration keeps resource ids and
        // density handling consistent with the object being wrapped.
        super(originRes.getAssets(), originRes.getDisplayMetrics(), originRes.getConfiguration());
        this.wrapResource = originRes;
        this.drawableRepository = repository;
    }

    @Override
    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        // Overload without a theme passes null. A null result from the repository (id 0, a
        // non-drawable type or no file) sends the call to the original Resources.
        Drawable drawable = drawableRepository.getDrawable(id, null);
        if (drawable != null) return drawable;
        return wrapResource.getDrawable(id);
    }

    @Override
    @NonNull
    public String getQuantityString(int resId, int quantity) throws NotFoundException { return wrapResource.getQuantityString(resId, quantity); }

    @Override
    @NonNull
    public CharSequence getQuantityText(int resId, int quantity) throws NotFoundException { return wrapResource.getQuantityText(resId, quantity);  }

    @Override
    @NonNull
    public String getString(int id) throws NotFoundException { return wrapResource.getString(id); }

    @Override
    @NonNull
    public String[] getStringArray(int id) throws NotFoundException { return wrapResource.getStringArray(id); }

    @Override
    @NonNull
    public CharSequence getText(int id) throws NotFoundException { return wrapResource.getText(id); }

    @Override
    @NonNull
    public CharSequence[] getTextArray(int id) throws NotFoundException { return wrapResource.getTextArray(id); }


    @Override
    @NonNull
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException { return wrapResource.getQuantityString(id, quantity, formatArgs); }

    @Override
    @NonNull
    public String getString(int id, Object... formatArgs) throws NotFoundException { return wrapResource.getString(id, formatArgs); }

    @Override
    public CharSequence getText(int id, CharSequence def) { return wrapResource.getText(id, def); }

    @Override
    public Drawable getDrawable(@DrawableRes int id, @Nullable Resources.Theme theme) throws NotFoundException {
        // Same repository-first order as the single-argument overload; the theme is handed to both
        // the repository and the fallback.
        Drawable drawable = drawableRepository.getDrawable(id, theme);
        if (drawable != null) return drawable;
        return wrapResource.getDrawable(id, theme);
    }
}
