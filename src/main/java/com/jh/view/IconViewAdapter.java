/*
 * A RecyclerView adapter that shows a list of views built elsewhere, each placed in a new
 * RelativeLayout holder. At bind time each view is taken out of its current parent and added to
 * the holder.
 */
package com.jh.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.utils.AdsLog;

import java.util.ArrayList;
import java.util.List;

public class IconViewAdapter extends RecyclerView.Adapter<IconViewAdapter.ViewHolder>{

    /**
     * Held by reference; its size is the item count.
     */
    private List<View> itemViews;


    public IconViewAdapter(List<View> itemViews){
        new ArrayList<>();
        this.itemViews = itemViews;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }




    @Override
    public void onBindViewHolder(@NonNull IconViewAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        View itemView = itemViews.get(position);
        // A view can have only one parent, so it is detached first; otherwise addView throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) itemView.getParent();
        if (parent != null){
            parent.removeView(itemView);
        }
        // The cast holds because onCreateViewHolder always wraps a RelativeLayout.
        RelativeLayout rl = (RelativeLayout) holder.itemView;
        rl.addView(itemView);

    }

    @NonNull
    @Override
    public IconViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The wrapper is created without layout params and gets them from the RecyclerView when
        // added.
        return new IconViewAdapter.ViewHolder(new RelativeLayout(parent.getContext()));
    }

    private void log(String s){
        AdsLog.LogDByDebug("IconViewAdapter " + s);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemCount() {
        return itemViews.size();
    }
}
