/*
 * Shows a list of plain image URLs in the same row layout as the hotel image list, loading each
 * URL with the bed image as placeholder. Rows are reused through a holder kept in the view tag.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.AppUtils;
import com.elrevex.enterprisehouse100.util.StringUtils;

import java.util.List;

public class HotelImageUrlAdapter extends BaseAdapter {
    private List<String> urls;
    private Activity activity;

    public HotelImageUrlAdapter(Activity activity, List<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UrlImageViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.hotel_detail_image_item, null);
            viewHolder=new UrlImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UrlImageViewHolder) convertView.getTag();
        }

        // When StringUtils.isNotEmpty rejects the URL, no load is started, so a recycled row keeps
        // the image it last showed.
        if (StringUtils.isNotEmpty(urls.get(position))) {
            AppUtils.loadImage(viewHolder.image,urls.get(position), R.mipmap.bed);
        }
        // The shared layout has a caption, which this list does not use. It is cleared on every
        // bind so a recycled row shows no old text.
        viewHolder.title.setText("");

        return convertView;
    }

    class UrlImageViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public UrlImageViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.hotel_detail_image_item_txt);
            image = (ImageView) convertView.findViewById(R.id.hotel_detail_image_item_img);
        }
    }
}
