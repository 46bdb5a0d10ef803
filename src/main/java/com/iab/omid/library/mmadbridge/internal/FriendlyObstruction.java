/*
 * Records one view declared as a friendly obstruction, with its purpose and optional description;
 * every field is final and set once in the constructor, then only read through getters.
 */
package com.iab.omid.library.mmadbridge.internal;

import android.view.View;

import androidx.annotation.Nullable;

import com.iab.omid.library.mmadbridge.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mmadbridge.weakreference.ViewReference;

public class FriendlyObstruction {

    public final ViewReference viewRef;
    public final String viewClassName;
    public final FriendlyObstructionPurpose purpose;
    public final String description;

    /**
     * The view must not be null, because its class is read here; description may be null.
     */
    public FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, @Nullable String description) {
        this.viewRef = new ViewReference(view);
        // getCanonicalName returns null for anonymous or local classes, so viewClassName can be
        // null.
        this.viewClassName = view.getClass().getCanonicalName();
        this.purpose = purpose;
        this.description = description;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public ViewReference getViewRef() {
        return viewRef;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
