/*
 * Binds each path to a cell: Glide loads the file, centre-cropped, into the cell's ImageView. The
 * click handler sends that path, plus the position as a string, to LF_Item_MyWork. The list is
 * kept by reference, not copied, so the adapter always reads the caller's current list.
 */
package com.velnovel.angelwings;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells over the saved videos' paths, newest first: each shows a frame of its video, and a
 * tap opens it in LF_Item_MyWork.
 */
public class LF_VIew_Image_Adapter extends RecyclerView.Adapter<LF_VIew_Image_Adapter.ViewHolder> {

    private Context context;
    private ArrayList<String> paths;

    public LF_VIew_Image_Adapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lf_view_image_item, parent, false);
        // A square a third of the list's width.
        view.getLayoutParams().height = parent.getWidth() / 3;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position is final so the click handler can capture it; it is the position at the time of
        // binding.
        final String path = paths.get(position);
        Glide.with(context).load(new File(path)).centerCrop().into(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LF_Item_MyWork.class);
                intent.putExtra("filepath", path);
                // The index in the same newest-first listing that LF_Item_MyWork makes.
                intent.putExtra("position", String.valueOf(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Finds the thumbnail once per inflated cell, so rebinding a recycled cell doesn't search its
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        }
    }
}
