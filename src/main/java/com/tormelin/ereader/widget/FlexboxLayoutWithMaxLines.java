/*
 * A FlexboxLayout that can cap how many flex lines are kept. The cap is held in maxLines and
 * applied by trimming the list returned from getFlexLinesInternal. setMaxLine and getMaxLines read
 * and write that field, while getMaxLine always reports -1.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

/**
 * 可限制最大显示行数的 {@link FlexboxLayout}
 */
public class FlexboxLayoutWithMaxLines extends FlexboxLayout {

    /**
     * Defaults to 0, which, like any value of 0 or less, leaves the lines untouched.
     */
    public int maxLines;

    protected FlexboxLayoutWithMaxLines() {
        // Passes a null Context to the superclass constructor.
        super(null);
    }

    public FlexboxLayoutWithMaxLines(Context context) {
        super(context);
    }

    public FlexboxLayoutWithMaxLines(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexboxLayoutWithMaxLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> displayedLines = super.getFlexLinesInternal();
        final int originCount = displayedLines.size();
        int maxLineCount = maxLines;
        if (maxLineCount <= 0 || originCount <= maxLineCount) {
            return displayedLines;
        }

        // Clearing this view removes the extra lines from displayedLines in place. With 4 lines
        // and maxLines 3, the last line is dropped.
        List<FlexLine> finalLines = displayedLines.subList(maxLineCount, originCount);
        finalLines.clear();
        return displayedLines;
    }

    @Deprecated
    @Override
    public int getMaxLine() {
        // Ignores maxLines. Use getMaxLines to read the stored cap.
        return -1;
    }

    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLine(int maxLine) {
        // Stores only into maxLines; the superclass setter is not called.
        this.maxLines = maxLine;
    }

}
