/*
 * RecyclerView adapter whose item count is the live size of the list it was given, and whose views
 * come from Callbacks. onCreateItemView builds a row and bindItemView fills it, while onItemClick
 * and onViewRecycled are optional and do nothing by default. ViewHolder adds lookups by view id.
 */
package com.selvolio.xunbao.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView adapter over a list that leaves item views to its callbacks.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    public interface Callbacks {
        View onCreateItemView(ViewGroup parent, int viewType);

        void bindItemView(ViewHolder holder, int position);

        default void onItemClick(ViewHolder holder, int position) {
        }

        default void onViewRecycled(ViewHolder holder, int position) {
        }
    }

    private final List<?> data;
    private final Callbacks callbacks;

    public ListAdapter(List<?> data, Callbacks callbacks) {
        this.data = data;
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(callbacks.onCreateItemView(parent, viewType));
        // One listener is set per holder, at creation. It reads the position at click time,
        // because a recycled holder shows different rows, and it skips NO_POSITION, which a holder
        // reports while its row is being removed or a layout is pending.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.onItemClick(holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        callbacks.bindItemView(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // getAdapterPosition can be NO_POSITION here, so an onViewRecycled callback must check the
        // position before indexing the list with it.
        callbacks.onViewRecycled(holder, holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public View getView(int id) {
            return itemView.findViewById(id);
        }
    }
}
