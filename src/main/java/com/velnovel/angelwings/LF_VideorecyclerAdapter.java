/*
 * Feeds the horizontal thumbnail list from an array of drawable resource ids. Each row is inflated
 * from lf_adapter_video_item only when no recycled view is offered; its views are cached in a
 * ViewHolder stored as the row's tag, and every bind just sets the image for the position.
 */
package com.velnovel.angelwings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LF_VideorecyclerAdapter extends BaseAdapter {

    private android.content.Context context;
    private LayoutInflater mInflater;
    private int[] alImage;
    public static RelativeLayout mStickerLayout;

    public LF_VideorecyclerAdapter(Context context, int[] alImage) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.alImage = alImage;
    }

    @Override
    public int getCount() {
        return alImage.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer.
        return alImage[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lf_adapter_video_item, parent, false);
            holder = new ViewHolder();
            holder.textureImages = (ImageView) convertView.findViewById(R.id.img_sticker);
            holder.mStickerLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_sticker);

            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached views, so only the image below is reset.
            holder = (ViewHolder) convertView.getTag();
        }


        holder.textureImages.setImageResource(alImage[position]);

        return convertView;
    }

    private class ViewHolder {
        public ImageView textureImages;

        public LinearLayout mStickerLayout;
    }
}
