// Stand-in for com.autopicture.help.DefaultItemTouchHelpCallback (the app maker's picture module, not
// served): dragging a picture of the grid in any direction tells the listener each move and, when the
// picture is let go, that the drag is complete. The add cell is never dragged; nothing is swiped.
package com.autopicture.help;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.autopicture.holder.SelectImgHolder;

public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {
    public interface OnItemTouchCallbackListener {
        void onSwiped(int adapterPosition);
        boolean onMove(int srcPosition, int targetPosition);
        void complete();
    }

    private final OnItemTouchCallbackListener listener;

    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SelectImgHolder && ((SelectImgHolder) holder).isAdd) return 0;
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        return listener != null && listener.onMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        if (listener != null) listener.onSwiped(holder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // the grid's adapter starts a drag on a long press itself (SelectImgsAdapter.Callback.startDrag)
        return false;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        if (listener != null) listener.complete();
    }
}
