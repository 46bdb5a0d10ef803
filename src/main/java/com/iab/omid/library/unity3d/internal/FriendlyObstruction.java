/*
 * Plain holder for one obstruction's view, vendor key, purpose and description, exposed through
 * getters. The view is kept through a WeakViewReference.
 */
package com.iab.omid.library.unity3d.internal;

import com.iab.omid.library.unity3d.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.unity3d.weakreference.WeakViewReference;

public class FriendlyObstruction {

    /**
     * No constructor sets these fields, so each stays null until it is assigned directly.
     */
    public WeakViewReference view;
    public String vendorKey;
    public FriendlyObstructionPurpose purpose;
    public String description;

    public String getDescription() {
        return description;
    }

    public WeakViewReference getView() {
        return view;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getVendorKey() {
        return vendorKey;
    }
}
