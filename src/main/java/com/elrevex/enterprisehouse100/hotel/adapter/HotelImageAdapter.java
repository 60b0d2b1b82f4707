/*
 * Binds hotel image entries to list rows, each showing the picture at the entry's first URL and
 * the entry's type name. getView reuses an inflated row through the holder kept in its tag, and
 * setData swaps the backing list and asks the list to redraw.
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
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.util.AppUtils;

import java.util.List;

public class HotelImageAdapter extends BaseAdapter {
    private List<HotelImageBean.DataBean> dataList;
    private Activity activity;

    public HotelImageAdapter(Activity activity, List<HotelImageBean.DataBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public void setData(List<HotelImageBean.DataBean> dataList) {
        // The old list object is emptied in place before the field is pointed at the new one, so
        // any other holder of the old list sees it emptied.
        this.dataList.clear();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelImageAdapter.ImageViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.hotel_detail_image_item, null);
            viewHolder=new ImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotelImageAdapter.ImageViewHolder) convertView.getTag();
        }

        final HotelImageBean.DataBean bean = dataList.get(position);

        // Each entry needs at least one URL, and only the first is shown. When it is null no load
        // starts, so a recycled row keeps whatever picture it showed before, while the title is
        // always rewritten.
        if (bean.getUrls().get(0) != null) {
            AppUtils.loadImage(viewHolder.image, bean.getUrls().get(0), R.mipmap.bed);
        }
        viewHolder.title.setText(bean.getType_name());

        return convertView;
    }

    /**
     * Caches the title and image views of one inflated row so getView can skip the lookups. It is
     * stored in the row's tag.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public ImageViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.hotel_detail_image_item_txt);
            image = (ImageView) convertView.findViewById(R.id.hotel_detail_image_item_img);
        }
    }

}
