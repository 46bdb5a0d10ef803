/*
 * Serves as a RecyclerView adapter base for several view types: for view types that
 * isCommonItemView accepts, it inflates the layout given by getItemLayoutId and hands binding to
 * the subclass's convert, while other view types go to the superclass. Item click, long-click and
 * child-view click listeners are attached once per holder in onCreateViewHolder, so listeners must
 * be registered before holders are created. Each handler reads the holder's adapter position when
 * the click happens and looks up the item in getAllData.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRVMultiViewTypeAdapter<T> extends BaseRVAdapter<T> {
    private OnItemLongClickListener<T> mItemLongClickListener;
    /**
     * Parallel to mItemChildListeners, so index i pairs a view id with its listener; if the same
     * id is registered twice, the later index is attached last and replaces the earlier listener
     * on that view.
     */
    private ArrayList<Integer> mItemChildIds = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<T>> mItemChildListeners = new ArrayList<>();

    public BaseRVMultiViewTypeAdapter(List<T> data,boolean isFullData) {
        super(data,isFullData);
    }

    public BaseRVMultiViewTypeAdapter(Context context, List<T> data,boolean isFullData) {
        super(context, data,isFullData);
    }

    @NonNull
    @Override
    public BaseRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isCommonItemView(viewType)) {
            BaseRVViewHolder holder = BaseRVViewHolder.create(mContext, getItemLayoutId(viewType), parent);
            bindViewClickListener(holder, viewType);
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The position is read inside each handler rather than captured here, because a recycled
     * holder shows different positions over time.
     */
    private void bindViewClickListener(final BaseRVViewHolder viewHolder, final int viewType) {
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to an item, for example after
                    // removal, so the click is still tracked but not delivered.
                    if (position == RecyclerView.NO_POSITION) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    mItemClickListener.onItemClick(viewHolder, getAllData().get(position), position, viewType);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press unconsumed when the holder has no
                        // position.
                        return false;
                    }
                    mItemLongClickListener.onItemLongClick(viewHolder, getAllData().get(position), position, viewType);
                }
                // True is returned even without a listener, so the long press is consumed either
                // way.
                return true;
            }
        });

        // Child ids and listeners are registered in pairs, so the same index selects both
        for (int i = 0; i < mItemChildIds.size(); i++) {
            final int tempI = i;
            // Ids missing from this view type's layout are skipped, so one registration can serve
            // layouts that lack that view.
            if (viewHolder.getConvertView().findViewById(mItemChildIds.get(i)) != null) {
                viewHolder.getConvertView().findViewById(mItemChildIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        int position = viewHolder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        mItemChildListeners.get(tempI).onItemChildClick(viewHolder, getAllData().get(position), position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Holders of other view types are not bound here.
        if (isCommonItemView(viewType)) {
            convert((BaseRVViewHolder) holder, getAllData().get(position), position,viewType);
        }
    }

    public abstract void convert(BaseRVViewHolder holder, T data, int position,int viewType);

    public abstract int getItemLayoutId(int viewType);

    /**
     * Only holders created after this call get the listener; holders that already exist keep their
     * current wiring.
     */
    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener<T> listener) {
        mItemChildIds.add(viewId);
        mItemChildListeners.add(listener);
    }

    private OnItemClickListener<T> mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }
}
