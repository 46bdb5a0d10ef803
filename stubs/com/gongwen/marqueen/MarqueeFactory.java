// Stand-in for marqueelibrary (com.gongwen.marqueen): turns a list of data into the rows of a MarqueeView.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    private List<E> mData = new ArrayList<>();
    private final List<T> mViews = new ArrayList<>();
    private MarqueeView<T, E> mMarqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract T generateMarqueeItemView(E data);

    public List<E> getData() {
        return mData;
    }

    /** One row per item; a MarqueeView that shows this factory shows the new rows. */
    public void setData(List<E> data) {
        mData = data == null ? new ArrayList<>() : data;
        mViews.clear();
        for (E item : mData) mViews.add(generateMarqueeItemView(item));
        if (mMarqueeView != null) mMarqueeView.setMarqueeFactory(this);
    }

    List<T> getMarqueeViews() {
        return mViews;
    }

    void attach(MarqueeView<T, E> marqueeView) {
        mMarqueeView = marqueeView;
    }
}
