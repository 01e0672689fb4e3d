/*
 * ItemTouchHelper drives this callback: a long press starts a drag and calls onSelectedChanged,
 * each pass over another item calls onMove, and releasing the item calls clearView. Moves are
 * forwarded to the adapter by adapter position, and the selected holder is told when it is picked
 * up and when it is let go.
 */
package com.zalvevan.launcher.contacts;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag to reorder the contacts bar; swiping is off. While dragging,
 * each move swaps the adapter's items, and when the item is dropped the holder stores the new order.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ContactsAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ContactsAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The bar is a horizontal list, so items are dragged along it.
        return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        // The adapter's answer is passed on, and ItemTouchHelper treats true as the item having
        // moved to the target position.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a started drag reaches the holder here, since swiping is off. The idle call that
        // ends the drag is answered by clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ContactsAdapter.ContactViewHolder) {
            ((ContactsAdapter.ContactViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // This runs after the base class has reset the item view, so the holder's own changes are
        // applied last.
        if (viewHolder instanceof ContactsAdapter.ContactViewHolder) {
            ((ContactsAdapter.ContactViewHolder) viewHolder).onItemClear();
        }
    }
}
