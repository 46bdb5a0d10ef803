/*
 * Returns the child with the largest measured area inside the view tagged "ads", which may be the
 * given view itself or a descendant; with no tagged view the given view is returned.
 */
package io.bidmachine.rendering.internal.meanbackground;

import android.view.View;
import android.view.ViewGroup;

public final class LargestViewFinder {

    public final View findLargestView(View view) {
        ViewGroup viewGroup = (ViewGroup) view.findViewWithTag("ads");
        if (viewGroup == null) {
            return view;
        }

        // Starts from the tagged group and area 0, so a group with no children or only zero-sized
        // ones is returned itself; on equal areas the earlier child wins because the comparison is
        // strict.
        View largestChild = viewGroup;
        int largestArea = 0;
        for (int index = 0, length = viewGroup.getChildCount(); index < length; index++) {
            View child = viewGroup.getChildAt(index);

            int childArea = child.getMeasuredWidth() * child.getMeasuredHeight();
            if (childArea > largestArea) {
                largestArea = childArea;
                largestChild = child;
            }
        }
        return largestChild;
    }
}
