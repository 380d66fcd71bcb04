// Stand-in for com.autopicture.adapter.SelectImgsAdapter (the app maker's picture module, not served):
// the grid of picked pictures. Each item is a picture's path; the item ADD ("添加", the word the
// screens put at the end of their list) is the add cell. A tap on the add cell asks the screen to add
// pictures, a tap on a picture's delete mark asks it to delete that one, a long press starts a drag.
package com.autopicture.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.autopicture.holder.SelectImgHolder;
import com.bumptech.glide.Glide;

import java.util.List;

public class SelectImgsAdapter extends RecyclerView.Adapter<SelectImgHolder> {
    public static final String ADD = "添加";

    public interface Callback {
        void startDrag(SelectImgHolder holder);
        void addPicture();
        void delPicture(String url, int position);
    }

    private final List<String> images;
    private final Context context;
    private Callback callback;

    public SelectImgsAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public SelectImgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectImgHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectImgHolder holder, int position) {
        final String item = images.get(position);
        holder.isAdd = ADD.equals(item);
        holder.add.setVisibility(holder.isAdd ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(holder.isAdd ? View.GONE : View.VISIBLE);
        if (holder.isAdd) {
            holder.image.setImageDrawable(null);
            holder.itemView.setOnClickListener(v -> { if (callback != null) callback.addPicture(); });
            holder.itemView.setOnLongClickListener(null);
        } else {
            Glide.with(context).load(item).into(holder.image);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(v -> {
                if (callback != null) callback.startDrag(holder);
                return true;
            });
            holder.delete.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (callback != null && at != RecyclerView.NO_POSITION) callback.delPicture(images.get(at), at);
            });
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
