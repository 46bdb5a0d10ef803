// Stand-in for Android-PickerView (com.bigkoo.pickerview): a bottom panel over the page with cancel, a
// title and submit above a wheel of options; submit reports the option under the wheel's centre.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final FrameLayout overlay;
    private final NumberPicker wheel;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        options = builder;
        overlay = new FrameLayout(builder.context);
        overlay.setBackgroundColor(0x60000000);
        overlay.setOnClickListener(v -> dismiss());
        LinearLayout panel = new LinearLayout(builder.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(builder.bgColor);
        panel.setClickable(true);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(builder.cancelText, builder.subCalSize, builder.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = text(builder.titleText, builder.titleSize, builder.titleColor);
        TextView submit = text(builder.submitText, builder.subCalSize, builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        wheel = new NumberPicker(builder.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 NumberPicker has no setTextColor or setTextSize, so this stub drops the
        // builder's content text size and centre colour there, whereas the library's own wheel
        // applies them on every Android version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(builder.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    builder.context.getResources().getDisplayMetrics()));
        }
        submit.setOnClickListener(v -> {
            // This stub has one wheel, so the second and third options are always reported as 0;
            // the library fills them from its linked second and third wheels.
            if (options.listener != null) options.listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
            dismiss();
        });
        panel.addView(bar);
        panel.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView text(String value, int sizeSp, int color) {
        TextView view = new TextView(options.context);
        int padding = (int) (15 * options.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    /** The options, shown by their toString(). */
    public void setPicker(List<T> optionsItems) {
        String[] labels = new String[optionsItems.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(optionsItems.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        if (labels.length > 0) wheel.setDisplayedValues(labels);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    private boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void show() {
        if (isShowing()) return;
        ViewGroup decor = options.decorView != null ? options.decorView
                : (ViewGroup) ((Activity) options.context).findViewById(android.R.id.content);
        // The overlay appears at once, with no slide-in from the bottom as the library's picker
        // has.
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (isShowing()) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }
}
