/*
 * A Flexbox RecyclerView layout manager that can cap how many flex lines are kept. The cap lives
 * in maxLines and is applied when the line list is read in getFlexLinesInternal. setMaxLine stores
 * into maxLines, not into the superclass.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

/**
 * 可限制最大显示行数的 {@link FlexboxLayoutManager}
 */
public class FlexboxLayoutManagerWithMaxLines extends FlexboxLayoutManager {

    /**
     * Zero or any negative value means no limit.
     */
    public int maxLines = -1;

    public FlexboxLayoutManagerWithMaxLines(Context context) {
        super(context);
    }

    public FlexboxLayoutManagerWithMaxLines(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> currentLines = super.getFlexLinesInternal();
        final int originCount = currentLines.size();
        int maxLineCount = maxLines;
        if (maxLineCount <= 0 || originCount <= maxLineCount) {
            return currentLines;
        }

        List<FlexLine> finalLines = currentLines.subList(maxLineCount, originCount);
        finalLines.clear();
        return currentLines;
    }

    @Deprecated
    @Override
    public int getMaxLine() {
        // Returns -1 whatever maxLines holds; the cap is read only from the field.
        return -1;
    }

    @Override
    public void setMaxLine(int maxLine) {
        // The value goes only to maxLines; the superclass setter is not called.
        this.maxLines = maxLine;
    }

}
