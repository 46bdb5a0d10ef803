package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;

/**
 * A language pack's resources: wraps contexts and Resources so lookups go through the pack first.
 */
public interface CDResource {
    void clearCache();

    Context wrapBaseContext(Context base);

    Resources wrapResource(Resources res);
}
