/*
 * Adapts a list for RecyclerView, with an optional trailing loading row. getItemCount adds one row
 * while the data is not full, and getItemViewType marks rows past the data with TYPE_FOOTER;
 * isCommonItemView tells subclasses which rows hold data. The default onCreateViewHolder makes a
 * ProgressBar holder for that row. BaseRVViewHolder and the listener interfaces give subclasses a
 * shared holder and click callbacks.
 */
package com.tormelin.ereader.core.widget.recyclerviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list. While the list is not full (more pages may come), a loading
 * row follows the items; subclasses make the holders of their own view types.
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Data rows get 0 from getItemViewType, so this type never collides with them.
     */
    protected static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected Context mContext;
    private final List<T> mData;
    private boolean mIsFullData;

    public BaseRVAdapter(List<T> data, boolean isFullData) {
        this(null, data, isFullData);
    }

    public BaseRVAdapter(Context context, List<T> data, boolean isFullData) {
        mContext = context;
        // A null list becomes a new empty list. A given list is kept as is, so getAllData returns
        // the caller's own list.
        mData = data == null ? new ArrayList<>() : data;
        mIsFullData = isFullData;
    }

    public List<T> getAllData() {
        return mData;
    }

    /** False for the loading row, true for the rows of the data. */
    protected boolean isCommonItemView(int viewType) {
        return viewType != TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A context given to the constructor wins; otherwise the context of the first attached
        // RecyclerView is used.
        if (mContext == null) mContext = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        // Ten items with more to come give 11 rows, the last being the loading row. An empty, full
        // list gives 0.
        return mData.size() + (mIsFullData ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? 0 : TYPE_FOOTER;
    }

    /** The loading row. */
    @NonNull
    @Override
    public BaseRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseRVViewHolder(new ProgressBar(parent.getContext()));
    }

    public static class BaseRVViewHolder extends RecyclerView.ViewHolder {
        public BaseRVViewHolder(View itemView) {
            super(itemView);
        }

        public static BaseRVViewHolder create(Context context, int layoutId, ViewGroup parent) {
            return new BaseRVViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }

        public View getConvertView() {
            return itemView;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRVViewHolder holder, T data, int position, int viewType);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(BaseRVViewHolder holder, T data, int position, int viewType);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseRVViewHolder holder, T data, int position);
    }
}
