/*
 * Holds one view declared as a friendly obstruction, together with its purpose and an optional
 * description, for ad sessions to read.
 */
package com.iab.omid.library.appodeal.internal;

import android.view.View;

import androidx.annotation.Nullable;

import com.iab.omid.library.appodeal.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.appodeal.weakreference.ViewReference;

public class ObstructionInfo {

    private final ViewReference viewReference;
    private final FriendlyObstructionPurpose purpose;
    private final String description;
    private final String viewClassName;

    public ObstructionInfo(final View view, final FriendlyObstructionPurpose purpose, @Nullable final String description) {
        this.viewReference = new ViewReference(view);
        // The class name is read once here from the view itself, and getCanonicalName returns null
        // for anonymous and local classes, so this value can be null.
        this.viewClassName = view.getClass().getCanonicalName();
        this.purpose = purpose;
        // May be null, as the annotation allows.
        this.description = description;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public ViewReference getViewReference() {
        return viewReference;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }

}
