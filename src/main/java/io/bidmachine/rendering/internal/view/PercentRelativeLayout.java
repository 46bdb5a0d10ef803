/*
 * Sizes and positions ad element views in a RelativeLayout from percent-based layout data. Before
 * each measure pass, every child with PercentLayoutParams has its width and height rewritten as a
 * fraction of a fixed base size: an exact size, the parent's padded inner size, or the child's
 * measured wrap-content size. The normal RelativeLayout measure then uses those values.
 * PercentLayoutParams.applyLayoutParams turns an ElementLayoutParams into margins and
 * RelativeLayout rules, binding each side to a sibling element's view found by element id or
 * falling back to the parent edge, and finally centering on any axis pinned to both parent edges.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.model.ElementLayoutParams;
import io.bidmachine.rendering.model.SideBindParams;
import io.bidmachine.rendering.model.SideType;

import java.util.List;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public final void applyPercentSize(
            int availableWidth,
            int availableHeight,
            View child,
            PercentLayoutParams percentLayoutParams
    ) {
        // A wrap-content base is read from the child's natural size, measured here as wrap
        // content, so a size written on an earlier pass is not scaled a second time.
        if (PercentLayoutParams.getBaseWidth(percentLayoutParams) == ViewGroup.LayoutParams.WRAP_CONTENT
                || PercentLayoutParams.getBaseHeight(percentLayoutParams) == ViewGroup.LayoutParams.WRAP_CONTENT) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(availableWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(availableHeight, 0), MeasureSpec.AT_MOST)
            );
        }
        float widthPercent = PercentLayoutParams.getWidthPercent(percentLayoutParams);
        // Only a strict fraction scales: the default percent of 1, any value of 0 or below, or any
        // value above 1 leaves the width field as it is.
        if (0 < widthPercent && widthPercent < 1) {
            Integer width = calculatePercentSize(
                    PercentLayoutParams.getBaseWidth(percentLayoutParams),
                    availableWidth,
                    child.getMeasuredWidth(),
                    widthPercent
            );
            // A null size (unknown base, or a base that resolves to 0) keeps whatever width the
            // params already hold, which on a later pass may be a value written earlier.
            if (width != null) {
                percentLayoutParams.width = width;
            }
        }
        float heightPercent = PercentLayoutParams.getHeightPercent(percentLayoutParams);
        if (0 < heightPercent && heightPercent < 1) {
            Integer height = calculatePercentSize(
                    PercentLayoutParams.getBaseHeight(percentLayoutParams),
                    availableHeight,
                    child.getMeasuredHeight(),
                    heightPercent
            );
            if (height != null) {
                percentLayoutParams.height = height;
            }
        }
    }

    /**
     * Available space is the spec size minus padding, taken whatever the spec mode is, so it can
     * be 0 or negative.
     */
    public void measurePercentChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                applyPercentSize(availableWidth, availableHeight, child, (PercentLayoutParams) params);
            }
        }
    }

    // Resolves the base size (exact, match parent or measured wrap content) and scales it by the percent.
    public Integer calculatePercentSize(
            int baseSize,
            int availableSize,
            int measuredSize,
            float percent
    ) {
        // A wrap-content base is used only when the child has a nonzero measured size; a measured
        // size of 0 scales nothing.
        Integer size = baseSize > 0 ? Integer.valueOf(baseSize)
                : baseSize == ViewGroup.LayoutParams.MATCH_PARENT ? Integer.valueOf(availableSize)
                : baseSize == ViewGroup.LayoutParams.WRAP_CONTENT && measuredSize != 0 ? Integer.valueOf(measuredSize)
                : null;
        // Example: a MATCH_PARENT base with 720 available and percent 0.5 gives 360, while a base
        // of 0 resolves to null and returns null.
        return size == null || size == 0 ? null : Math.round(size * percent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Percent sizes are written into the params before super.onMeasure because RelativeLayout
        // measures children from their layout params; in the other order this pass would use the
        // previous sizes.
        measurePercentChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Keeps the width and height given at construction as fixed bases, while the inherited width
     * and height are overwritten with scaled values during measurement.
     */
    public static class PercentLayoutParams extends RelativeLayout.LayoutParams {

        public final int baseWidth;
        public final int baseHeight;

        /**
         * A percent of 1 means no scaling, since applyPercentSize scales only values strictly
         * between 0 and 1.
         */
        public float widthPercent = 1;
        public float heightPercent = 1;

        public static int getBaseHeight(PercentLayoutParams params) {
            return params.baseHeight;
        }

        public static float getHeightPercent(PercentLayoutParams params) {
            return params.heightPercent;
        }

        public static int getBaseWidth(PercentLayoutParams params) {
            return params.baseWidth;
        }

        public static float getWidthPercent(PercentLayoutParams params) {
            return params.widthPercent;
        }

        public PercentLayoutParams(int width, int height) {
            super(width, height);
            this.baseWidth = width;
            this.baseHeight = height;
        }



        /**
         * Adds the rule with no anchor, which sets it to true, only when a bind is given and the
         * offset is 0 or more. The offset is used only for that sign check. The return value tells
         * applyLayoutParams whether to skip the side rules for that axis.
         */
        public final boolean addRuleIfBound(
                SideBindParams bindParams,
                int bindAnchor,
                int specialBindAnchor
        ) {
            if (specialBindAnchor >= 0 && bindParams != null) {
                addRule(bindAnchor);
                return true;
            }
            return false;
        }

        public final void addHorizontalRules(
                SideBindParams leftBindParams,
                SideBindParams rightBindParams,
                List<AdElement> adElements
        ) {
            applySideRule(leftBindParams, SideType.Left, ALIGN_LEFT, RIGHT_OF, ALIGN_PARENT_LEFT, adElements);
            applySideRule(rightBindParams, SideType.Right, ALIGN_RIGHT, LEFT_OF, ALIGN_PARENT_RIGHT, adElements);
        }

        public final void addVerticalRules(
                SideBindParams topBindParams,
                SideBindParams bottomBindParams,
                List<AdElement> adElements
        ) {
            applySideRule(topBindParams, SideType.Top, ALIGN_TOP, BELOW, ALIGN_PARENT_TOP, adElements);
            applySideRule(bottomBindParams, SideType.Bottom, ALIGN_BOTTOM, ABOVE, ALIGN_PARENT_BOTTOM, adElements);
        }

        public void setHeightPercent(float heightPercent) {
            this.heightPercent = heightPercent;
        }

        public void setWidthPercent(float widthPercent) {
            this.widthPercent = widthPercent;
        }

        // Centers the view on an axis where it is pinned to both parent edges and has a size.
        public final void centerIfUnbounded() {
            // A verb rule set with no anchor holds RelativeLayout.TRUE (-1), so the checks below
            // test that both parent-edge rules are set, as applySideRule adds them when anchors
            // are missing.
            int[] rules = getRules();
            // Because widthPercent defaults to 1, this size test passes unless the percent was set
            // to 0 or below and the base width is not a positive exact size.
            if ((widthPercent > 0 || baseWidth > 0)
                    && rules[ALIGN_PARENT_LEFT] == -1
                    && rules[ALIGN_PARENT_RIGHT] == -1) {
                removeRule(ALIGN_PARENT_LEFT);
                removeRule(ALIGN_PARENT_RIGHT);
                addRule(CENTER_HORIZONTAL);
            }
            if ((heightPercent > 0 || baseHeight > 0)
                    && rules[ALIGN_PARENT_TOP] == -1
                    && rules[ALIGN_PARENT_BOTTOM] == -1) {
                removeRule(ALIGN_PARENT_TOP);
                removeRule(ALIGN_PARENT_BOTTOM);
                addRule(CENTER_VERTICAL);
            }
        }

        /**
         * Picks one of three rules for one side. Example for the left side: a bind to element
         * "img" whose side type is Left gives ALIGN_LEFT to img's view id, so the left edges line
         * up. Any other side type gives RIGHT_OF img, and an empty id or no matching element gives
         * ALIGN_PARENT_LEFT.
         */
        public final void applySideRule(
                SideBindParams sideBindParams,
                SideType sideType,
                int targetRule,
                int referenceRule,
                int parentRule,
                List<AdElement> adElements
        ) {
            if (sideBindParams == null) {
                return;
            }
            String bindElementId = sideBindParams.getElementId();
            View view = findAnchorView(adElements, bindElementId);
            if (view != null) {
                int relativeRule = sideBindParams.getSideType() == sideType ? targetRule : referenceRule;
                addRule(relativeRule, view.getId());
            } else {
                addRule(parentRule);
            }
        }

        /**
         * Linear search in which the first element whose id equals the given id wins. Null comes
         * back for a null or empty id, or when nothing matches.
         */
        public final View findAnchorView(
                List<AdElement> adElements,
                String adElementId
        ) {
            if (TextUtils.isEmpty(adElementId)) {
                return null;
            }
            for (AdElement adElement : adElements) {
                String id = adElement.getElementParams().getId();
                if (id.equals(adElementId)) {
                    return adElement.getView();
                }
            }
            return null;
        }

        /**
         * Runs in a fixed order: percents and margins, then vertical rules, then horizontal rules,
         * then centerIfUnbounded. That last step must come after the side rules because it reads
         * the parent-edge rules they add.
         */
        public void applyLayoutParams(
                Context context,
                ElementLayoutParams layoutParams,
                List<AdElement> adElements
        ) {
            setWidthPercent(layoutParams.getWidthPercent());
            setHeightPercent(layoutParams.getHeightPercent());
            setMargins(
                    layoutParams.getMarginLeft(context),
                    layoutParams.getMarginTop(context),
                    -layoutParams.getMarginRight(context),
                    -layoutParams.getMarginBottom(context)
            );
            SideBindParams topBindParams = layoutParams.getTopBindParams();
            SideBindParams bottomBindParams = layoutParams.getBottomBindParams();
            // A center-vertical bind takes the place of the top and bottom binds, which are
            // applied only when no center rule was added; the horizontal axis below follows the
            // same rule.
            if (!addRuleIfBound(layoutParams.getCenterVerticalBindParams(), CENTER_VERTICAL, layoutParams.getCenterVerticalOffset(context))) {
                addVerticalRules(topBindParams, bottomBindParams, adElements);
            }
            SideBindParams leftBindParams = layoutParams.getLeftBindParams();
            SideBindParams rightBindParams = layoutParams.getRightBindParams();
            if (!addRuleIfBound(layoutParams.getCenterHorizontalBindParams(), CENTER_HORIZONTAL, layoutParams.getCenterHorizontalOffset(context))) {
                addHorizontalRules(leftBindParams, rightBindParams, adElements);
            }
            centerIfUnbounded();
        }
    }
}
