/*
 * Visits the direct children of a ViewGroup, either in child-index order or grouped by ascending Z
 * value, and gives a view's screen position and size as a rect JSON. Each visit passes this
 * traverser to the visitor, which can use it to continue into deeper levels.
 */
package com.iab.omid.library.bigosg.c;

import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.bigosg.d.RectJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ChildViewTraverser implements ViewTraverser {
    /**
     * One buffer reused by every getViewInfo call. It is overwritten on each call.
     */
    public final int[] locationOnScreen = new int[2];

    public final void traverseSortedChildren(ViewGroup viewGroup, JSONObject viewInfo, ViewTraverser.ViewVisitor childVisitor) {
        // sort views by z order
        HashMap<Float, ArrayList<View>> zOrders = new HashMap();

        // add all children
        for (int childIdx = 0; childIdx < viewGroup.getChildCount(); childIdx++) {
            View childView = viewGroup.getChildAt(childIdx);
            ArrayList<View> children = zOrders.get(childView.getZ());
            if (children == null) {
                children = new ArrayList<View>();
                zOrders.put(childView.getZ(), children);
            }
            // Children are added in index order, so views with equal Z keep that order. For
            // example, A at z=2, B at z=0 and C at z=2 are visited as B, A, C.
            children.add(childView);
        }

        // find sorted key
        ArrayList<Float> sortedKeys = new ArrayList<Float>(zOrders.keySet());
        Collections.sort(sortedKeys);

        // visit children sorted by z order
        for (float key : sortedKeys) {
            ArrayList<View> children = zOrders.get(key);
            for (View v : children) {
                // Passing this traverser lets the visitor recurse with the same traversal rules.
                childVisitor.onVisit(v, this, viewInfo);
            }
        }
    }

    public final void traverseChildren(ViewGroup viewGroup, JSONObject viewInfo, ViewTraverser.ViewVisitor childVisitor) {
        // iterate all children
        for (int childIdx = 0; childIdx < viewGroup.getChildCount(); childIdx++) {
            View childView = viewGroup.getChildAt(childIdx);
            childVisitor.onVisit(childView, this, viewInfo);
        }
    }

    @Override
    public void traverse(View currentView, JSONObject viewInfo, ViewTraverser.ViewVisitor childVisitor, boolean isSortVisitView) {
        // only support ViewGroup
        if (!(currentView instanceof ViewGroup)) {
            // A leaf view has no children, so the visitor is never called for it.
            return;
        }

        ViewGroup viewGroup = (ViewGroup) currentView;
        if (isSortVisitView) {
            traverseSortedChildren(viewGroup, viewInfo, childVisitor);
        } else {
            traverseChildren(viewGroup, viewInfo, childVisitor);
        }
    }

    @Override
    public JSONObject getViewInfo(View rootView) {
        if (null == rootView) {
            // A null view yields an all-zero rect instead of failing.
            return RectJson.createRect(0, 0, 0, 0);
        }

        int width = rootView.getWidth();
        int height = rootView.getHeight();

        rootView.getLocationOnScreen(locationOnScreen);

        int x = locationOnScreen[0];
        int y = locationOnScreen[1];

        return RectJson.createRect(x, y, width, height);
    }
}
