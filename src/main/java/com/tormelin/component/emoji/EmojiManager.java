/*
 * Turns bracketed names in text into inline emoji images and supplies the emoji list for pickers.
 * A single lazily created instance loads three name arrays from resources and maps every name to
 * the drawable id at the same index in emojiResIds. The arrays and that list must therefore keep
 * the same order and length. parseEmoji scans text with a non-greedy bracket pattern, looks each
 * token up in the map and places an EmojiSpan over it. handleEditTextOnTextChanged rebuilds an
 * editable's spans from the changed position onward. Static helpers split the 80 ids into pages.
 */
package com.tormelin.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    /**
     * Volatile, so the double-checked lock in getInstance never sees a partly built instance.
     */
    public volatile static EmojiManager instance;
    /**
     * Stores the application context rather than the caller's, so the singleton does not keep the
     * Activity passed in.
     */
    public final Context appContext;
    public static final int LANG_ZH = 0;
    public static final int LANG_EN = 1;
    public static final int LANG_TW = 2;
    /**
     * Indexed like emojiResIds. parseEmoji looks up whole pattern matches, so a name is only found
     * if it is written with its square brackets.
     */
    public final String[] zhNames;
    public final String[] enNames;
    public final String[] twNames;
    /**
     * Keys are names from all three languages; values are Integer drawable ids.
     */
    public final HashMap emojiMap;
    /**
     * Non-greedy, so "[a][b]" yields the two tokens "[a]" and "[b]" rather than one.
     */
    public final Pattern emojiPattern;
    public static final ArrayList emojiResIds;
    /**
     * ROW and COLUMN describe a 3 by 7 grid of 21 cells.
     */
    public static final int ROW = 3;
    public static final int COLUMN = 7;
    public static final String DEL_KEY = "/DEL";

    public EmojiManager(final Context context) {
        this.appContext = context.getApplicationContext();
        this.zhNames = this.appContext.getResources().getStringArray(R.array.emoji_name_zh);
        this.enNames = this.appContext.getResources().getStringArray(R.array.emoji_name_en);
        this.twNames = this.appContext.getResources().getStringArray(R.array.emoji_name_tw);
        this.emojiMap = this.buildEmojiMap();
        this.emojiPattern = Pattern.compile("(\\[.*?\\])");
    }

    public final HashMap buildEmojiMap() {
        ArrayList resIds = emojiResIds;
        //检查资源名称元数是否匹配一致性
        if (resIds.size() != this.zhNames.length || resIds.size() != this.enNames.length
                || resIds.size() != this.twNames.length) {
            // Thrown from the constructor, so getInstance fails whenever any name array and the id
            // list differ in length.
            throw new IndexOutOfBoundsException("表情资源和名称的数量不匹配");
        } else {
            HashMap rMap = new HashMap();
            int index = 0;
            int c = this.zhNames.length;
            // The loops run zh, then en, then tw; if one name appears in two languages at
            // different indices, the later language's id wins.
            while (index < c) {
                rMap.put(this.zhNames[index], emojiResIds.get(index));
                ++index;
            }

            index = 0;
            c = this.enNames.length;
            while (index < c) {
                rMap.put(this.enNames[index], emojiResIds.get(index));
                ++index;
            }

            int i = 0;
            int length = this.twNames.length;
            while (i < length) {
                rMap.put(this.twNames[i], emojiResIds.get(i));
                ++i;
            }
            return rMap;
        }
    }

    /**
     * Copies the ids from index from (inclusive) to end (exclusive). For example, 20 and 40 yield
     * the 21st through 40th ids. Bounds outside 0 to 80, or from greater than end, throw.
     */
    public static List<Integer> getEmojiResList(int from, int end) {
        return  new ArrayList(emojiResIds.subList(from, end));
    }

    /**
     * resId is used as an index into the name arrays, not as a drawable id; LANG_EN and any
     * unknown lang value fall through to the English names.
     */
    public String getEmojiName(int resId, int lang) {
        if (lang == LANG_ZH) {
            return zhNames[resId];
        }

        if (lang == LANG_TW) {
            return twNames[resId];
        }

        return enNames[resId];
    }

    /**
     * 3 * 7 - 1 = 20 emojis per page.
     */
    public static int getOnePageSize() { return ROW * COLUMN - 1; }

    public static int getPageSize() {
        // Rounds up so a partial last page counts: 80 ids at 20 per page give ceil(80 / 20) = 4
        // pages, while 81 ids would give 5.
        return (int) Math.ceil((double)emojiResIds.size() / getOnePageSize());
    }

    public static int getEmojiCount() {
        return emojiResIds.size();
    }

    public void parseEmoji(@Nullable final Spannable spannable, @NonNull final CharSequence text, final int size) {
        parseEmoji(spannable, text, 0, size);
    }

    /**
     * Returns a new SpannableString made from text, carrying the spans found from the start.
     */
    public Spannable parseEmoji(@NonNull final CharSequence text, final int size) {
        Spannable spannable = new SpannableString(text);
        parseEmoji(spannable, text, 0, size);
        return spannable;
    }

    public void parseEmoji(Spannable spannable, @NonNull final CharSequence text, int startPos, int size) {
        try {
            Spannable sp = spannable;
            // With no spannable given, spans go onto a fresh SpannableString made here.
            if (spannable == null) {
                sp = new SpannableString(text);
            }

            Integer emojiId = -1;
            // -1 is accepted as the start of the text.
            if (startPos == -1) {
                startPos = 0;
            }

            // Only text from startPos on is scanned, so match offsets are relative and shifted
            // below. For example, with startPos 4 and a match at 1 to 4 in the tail, the span
            // covers 5 to 8.
            Matcher mat = this.emojiPattern.matcher(text.subSequence(startPos, text.length()));
            if (mat != null) {
                while (mat.find()) {
                    emojiId = (Integer) this.emojiMap.get(mat.group());
                    // Tokens that are not known names stay plain text.
                    if (emojiId != null && emojiId.intValue() != -1) {
                        int start = startPos + mat.start();
                        int end = startPos + mat.end();
                        Drawable d = ContextCompat.getDrawable(this.appContext, emojiId);
                        int h;
                        int w;
                        if (d != null) {
                            // A size of -1 keeps the drawable's intrinsic width and height; any
                            // other value makes the image size by size pixels.
                            h = !(size != -1) ? d.getIntrinsicHeight() : size;
                            w = !(size != -1) ? d.getIntrinsicWidth() : size;
                            d.setBounds(0, 0, w, h);
                            // 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed right next
                            // to the token does not join the span.
                            sp.setSpan(new EmojiSpan(d), start, end, 33);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // Any failure, such as a startPos past the text length, is printed, and spans already
            // set stay in place.
            exc.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager(context);
                }
            }
        }

        return instance;
    }

    public void handleEditTextOnTextChanged(EditText editText, CharSequence text, int cursorPos) {
        Editable et = editText.getText();
        // When cursorPos equals the text length there is nothing after it, so no spans are
        // removed.
        if (cursorPos != text.toString().length()) {
            // Spans from cursorPos to the end may no longer line up with their tokens after the
            // edit, so they are removed and rebuilt by parseEmoji from cursorPos.
            Object[] spans = et.getSpans(cursorPos, text.length(), EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                int i = 0;

                for (int count = spans.length; i < count; ++i) {
                    Object o = spans[i];
                    et.removeSpan((EmojiSpan) o);
                }
            }
        }

        // The editor's text size in pixels becomes each emoji's width and height, so images match
        // the font size.
        this.parseEmoji((Spannable) et, text, cursorPos, (int) editText.getTextSize());
    }

    static {
        // The order fixes each emoji's index, which the three name arrays share. Adding an id
        // means adding a name at the same index in every array, or buildEmojiMap throws.
        emojiResIds = new ArrayList() {
            {
                this.add(R.drawable.expression_1_2x);
                this.add(R.drawable.expression_2_2x);
                this.add(R.drawable.expression_3_2x);
                this.add(R.drawable.expression_4_2x);
                this.add(R.drawable.expression_5_2x);
                this.add(R.drawable.expression_6_2x);
                this.add(R.drawable.expression_7_2x);
                this.add(R.drawable.expression_8_2x);
                this.add(R.drawable.expression_9_2x);
                this.add(R.drawable.expression_10_2x);
                this.add(R.drawable.expression_11_2x);
                this.add(R.drawable.expression_12_2x);
                this.add(R.drawable.expression_13_2x);
                this.add(R.drawable.expression_14_2x);
                this.add(R.drawable.expression_15_2x);
                this.add(R.drawable.expression_16_2x);
                this.add(R.drawable.expression_17_2x);
                this.add(R.drawable.expression_18_2x);
                this.add(R.drawable.expression_19_2x);
                this.add(R.drawable.expression_20_2x);
                this.add(R.drawable.expression_21_2x);
                this.add(R.drawable.expression_22_2x);
                this.add(R.drawable.expression_23_2x);
                this.add(R.drawable.expression_24_2x);
                this.add(R.drawable.expression_25_2x);
                this.add(R.drawable.expression_26_2x);
                this.add(R.drawable.expression_27_2x);
                this.add(R.drawable.expression_28_2x);
                this.add(R.drawable.expression_29_2x);
                this.add(R.drawable.expression_30_2x);
                this.add(R.drawable.expression_31_2x);
                this.add(R.drawable.expression_32_2x);
                this.add(R.drawable.expression_33_2x);
                this.add(R.drawable.expression_34_2x);
                this.add(R.drawable.expression_35_2x);
                this.add(R.drawable.expression_36_2x);
                this.add(R.drawable.expression_37_2x);
                this.add(R.drawable.expression_38_2x);
                this.add(R.drawable.expression_39_2x);
                this.add(R.drawable.expression_40_2x);
                this.add(R.drawable.expression_41_2x);
                this.add(R.drawable.expression_42_2x);
                this.add(R.drawable.expression_43_2x);
                this.add(R.drawable.expression_44_2x);
                this.add(R.drawable.expression_45_2x);
                this.add(R.drawable.expression_46_2x);
                this.add(R.drawable.expression_47_2x);
                this.add(R.drawable.expression_48_2x);
                this.add(R.drawable.expression_49_2x);
                this.add(R.drawable.expression_50_2x);
                this.add(R.drawable.expression_51_2x);
                this.add(R.drawable.expression_52_2x);
                this.add(R.drawable.expression_53_2x);
                this.add(R.drawable.expression_54_2x);
                this.add(R.drawable.expression_55_2x);
                this.add(R.drawable.expression_56_2x);
                this.add(R.drawable.expression_57_2x);
                this.add(R.drawable.expression_58_2x);
                this.add(R.drawable.expression_59_2x);
                this.add(R.drawable.expression_60_2x);
                this.add(R.drawable.expression_61_2x);
                this.add(R.drawable.expression_62_2x);
                this.add(R.drawable.expression_63_2x);
                this.add(R.drawable.expression_64_2x);
                this.add(R.drawable.expression_65_2x);
                this.add(R.drawable.expression_66_2x);
                this.add(R.drawable.expression_67_2x);
                this.add(R.drawable.expression_68_2x);
                this.add(R.drawable.expression_69_2x);
                this.add(R.drawable.expression_70_2x);
                this.add(R.drawable.expression_71_2x);
                this.add(R.drawable.expression_72_2x);
                this.add(R.drawable.expression_73_2x);
                this.add(R.drawable.expression_74_2x);
                this.add(R.drawable.expression_75_2x);
                this.add(R.drawable.expression_76_2x);
                this.add(R.drawable.expression_77_2x);
                this.add(R.drawable.expression_78_2x);
                this.add(R.drawable.expression_79_2x);
                this.add(R.drawable.expression_80_2x);
            }
        };
    }
}
