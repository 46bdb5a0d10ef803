// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library): the drag helper of an adapter.
package com.chad.library.adapter.base;

public class DraggableController {
    public DraggableController(BaseQuickAdapter<?, ?> adapter) {
    }

    /**
     * Hooks a row up for dragging once dragging is on. Nothing in the app turns it on (no ItemTouchHelper
     * is given to this controller), so rows stay as they are.
     */
    public void initView(BaseViewHolder holder) {
    }
}
