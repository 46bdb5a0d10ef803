package com.iab.omid.library.bigosg.c;

import android.view.View;

import org.json.JSONObject;

public interface ViewTraverser {

    /**
     * traverse all views
     *
     * @param currentView     current view
     * @param viewInfo        current view info
     * @param childVisitor    visitor
     * @param isSortVisitView if need sort views
     */
    void traverse(View currentView, JSONObject viewInfo, ViewVisitor childVisitor, boolean isSortVisitView);

    /**
     * get current view info
     */
    JSONObject getViewInfo(View rootView);

    interface ViewVisitor {
        /**
         * Called once per child, with the traverser to use for that child's own children.
         */
        void onVisit(View view, ViewTraverser viewTraverser, JSONObject viewInfo);
    }
}
