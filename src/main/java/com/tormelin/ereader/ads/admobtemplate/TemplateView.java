package com.tormelin.ereader.ads.admobtemplate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tormelin.ereader.ui.bookshelf.BookshelfItemAdmobAdTemplateView;

/**
 * The AdMob native ad template; the bookshelf's ad item is the same template, so the chapter-end
 * ad shows its NativeAd the same way.
 */
public class TemplateView extends BookshelfItemAdmobAdTemplateView {
    /**
     * This two-argument constructor lets the view be inflated from layout XML.
     */
    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
