/*
 * Email input that suggests domain suffixes in a drop-down as the user types. performFiltering
 * turns the typed text into a constraint starting with "@". The inner ArrayFilter matches that
 * constraint against emailSuffixes and refills EmailAdapter. Each row and the text chosen by
 * replaceText combine the part typed before "@" with a suffix. setupDropDown runs from the
 * constructor, so the adapter exists before any filtering.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.tormelin.app.ereader.R;
import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.util.AutoCompleteTextViewHeightUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    // 邮箱后缀
    public String[] emailSuffixes = new String[] {"@gmail.com", "@yahoo.com", "@hotmail.com", "@icloud.com", "@outlook.com", "@live.com"};

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDropDown();
    }

    /**
     * A null array gives an empty list rather than null. The new list can be grown or cleared by
     * the adapter.
     */
    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (T item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public static String[] getEmailSuffixes(EmailAutoCompleteTextView view) {
        return view.emailSuffixes;
    }

    // 适配器
    public class EmailAdapter extends ArrayAdapter<String> {

        /**
         * Rows inflate the popup item layout, and the base adapter takes its text from the
         * nameView field.
         */
        public EmailAdapter(@NonNull List<String> objects) {
            super(EmailAutoCompleteTextView.this.getContext(), R.layout.bind_email_dialog_input_email_list_popup_item, R.id.nameView, objects);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new ArrayFilter();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bind_email_dialog_input_email_list_popup_item, null);
            }

            Editable editable = EmailAutoCompleteTextView.this.getText();
            String text = editable == null ? "" : editable.toString();
            String prefixEmail = text;
            int index = text.indexOf("@");
            if (index != -1) {
                prefixEmail = text.substring(0, index); // 前缀邮箱
            }
            TextView nameView = convertView.findViewById(R.id.nameView);
            nameView.setText(prefixEmail + getItem(position));
            return nameView;

        }

        // 过滤器
        public class ArrayFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();
                if (TextUtils.isEmpty(prefix)) {
                    List<String> list;
                    synchronized (this) {
                        String[] origin = getEmailSuffixes(EmailAutoCompleteTextView.this);
                        list = Arrays.asList(origin.clone());
                    }
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                // Drops the leading "@". A constraint of "@" becomes "" and, since every string
                // contains "", all suffixes match.
                String prefixString = prefix.toString().toLowerCase().substring(1);
                List<String> originalValues;
                synchronized (this) {
                    originalValues = new ArrayList<>(toList(getEmailSuffixes(EmailAutoCompleteTextView.this)));
                }

                int count = originalValues.size();
                List<String> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    String value = originalValues.get(i);
                    String valueText = value.toLowerCase();
                    // Matches anywhere, not only at the start. "ho" keeps both "@yahoo.com" and
                    // "@hotmail.com".
                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else {
                        // The split on spaces only matters for suffixes that contain spaces. With
                        // the default list, this branch never adds anything.
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.contains(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The list is emptied first. A null constraint or null results therefore leaves
                // the drop-down empty.
                clear();
                if (constraint != null && results != null) {
                    if (results.count > 0) {
                        List<String> suffixes = (List<String>) results.values;
                        for (String suffix : suffixes) {
                            EmailAdapter.this.add(suffix);
                        }
                        notifyDataSetChanged();
                    } else {
                        // No matches tells the list its data is invalid, rather than showing an
                        // empty popup.
                        notifyDataSetInvalidated();
                    }
                }
            }
        }
    }

    public final void setupDropDown() {
        setDropDownBackgroundResource(R.drawable.bind_email_dialog_input_popup_bg);

        // The negative offset moves the popup 15dp up, toward the input field.
        setDropDownVerticalOffset(-DisplayUtil.INSTANCE.dpToPx(getContext(), 15.0F));
        // A threshold of 1 starts suggestions after the first typed character.
        setThreshold(1);
        setAdapter(new EmailAdapter(toList(emailSuffixes)));
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (!focused) {
            return;
        }

        Editable editable = getText();
        String text = editable == null ? "" : editable.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // When focus returns with text already entered, filtering runs again so the suggestions
        // reappear without new typing.
        performFiltering(text, 0);
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {

        // 华为/荣耀设备不做过滤
        if (Build.BRAND.toLowerCase().contains("huawei")
                || Build.BRAND.toLowerCase().contains("honor")
                || Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.MANUFACTURER.toLowerCase().contains("honor")) {
            return;
        }

        if (text == null) {
            return;
        }

        String str = text.toString();
        int index = str.indexOf("@");
        if (index != -1) {
            // Only the part from the first "@" onward is filtered. "bob@ho" filters on "@ho".
            super.performFiltering(str.substring(index), keyCode);
            return;
        }

        // 用户输入特殊字符
        if (!str.matches("^[a-zA-Z0-9_]+$")) {
            dismissDropDown();
            return;
        }

        // 补充策略
        super.performFiltering("@", keyCode);

    }

    @Override
    public void replaceText(CharSequence text) {
        Editable editable = getText();
        if (editable == null) {
            super.replaceText(text);
            return;
        }

        String current = editable.toString();
        String prefixEmail = current;
        int index = current.indexOf("@");
        if (index != -1) {
            prefixEmail = current.substring(0, index); // 前缀邮箱
        }
        super.replaceText(prefixEmail + text);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        // The height adjustment runs after the base class has shown the popup.
        AutoCompleteTextViewHeightUtil.adjustDropDownHeight(this, 4, -10);
    }

}
