/*
 * Collects the top-level root views of ad views that are visible in every registered session, with
 * no duplicates and in ascending Z order. It then hands each one to the visitor, together with the
 * child traverser it was built with. Both the view argument and the sort flag of traverse are
 * ignored.
 */
package com.iab.omid.library.bigosg.c;

import android.view.View;

import com.iab.omid.library.bigosg.adsession.AdSession;
import com.iab.omid.library.bigosg.b.SessionRegistry;
import com.iab.omid.library.bigosg.d.RectJson;
import com.iab.omid.library.bigosg.d.ReleaseInfoBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class RootViewTraverser implements ViewTraverser {

    public final ViewTraverser delegate;

    public RootViewTraverser(ViewTraverser childTraverser) {
        delegate = childTraverser;

    }

    public ArrayList<View> getRootViews() {
        ArrayList<View> rootViews = new ArrayList<View>();
        SessionRegistry appState = SessionRegistry.getInstance();
        // If there is no registry, the result is an empty list.
        if (appState != null) {
            Collection<AdSession> sessions = appState.getAllSessions();
            IdentityHashMap<View, View> views = new IdentityHashMap<View, View>(3 + sessions.size() * 2);

            for (AdSession session : sessions) {
                View rootView = session.getAdView();
                if (rootView != null && ReleaseInfoBuilder.isVisibleView(rootView)) {
                    View topView = rootView.getRootView();
                    // Checking identity means several ad views in the same window add their shared
                    // root only once.
                    if (topView != null && (!views.containsKey(topView))) {
                        views.put(topView, topView);
                        float curZ = ReleaseInfoBuilder.getZOrder(topView);
                        int index = rootViews.size();

                        // This is an insertion sort on Z, and ties stay behind earlier roots. For
                        // example, with Z values [1, 3] and a new root at z=2, index drops from 2
                        // to 1, which gives [1, 2, 3].
                        while (index > 0 && ReleaseInfoBuilder.getZOrder(rootViews.get(index - 1)) > curZ) {
                            --index;
                        }

                        rootViews.add(index, topView);
                    }
                }
            }

        }

        return rootViews;
    }

    @Override
    public void traverse(View currentView, JSONObject viewInfo, ViewTraverser.ViewVisitor childVisitor, boolean isSortVisitView) {
        for (View v : getRootViews()) {
            childVisitor.onVisit(v, delegate, viewInfo);
        }
    }

    @Override
    public JSONObject getViewInfo(View rootView) {
        // At root level there is no single view to measure.
        return RectJson.createRect(0, 0, 0, 0);
    }
}
