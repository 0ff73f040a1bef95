/*
 * Binds OrderBean entries as grid cells with a cover and a title, using the same cell layout as
 * the book series grid. Recycled cells keep their views in a ViewHolder tag. Covers load from each
 * order's img address through one BitmapUtils per adapter, with a loading drawable shown
 * meanwhile.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.OrderBean;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 最近订单中图书的网格适配器：封面加书名
 *
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> dataList;
	private BitmapUtils bitmapUtils;

	public OrderAdapter(Context context, List<OrderBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		bitmapUtils = new BitmapUtils(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Shares bookinfo_gridview_item with BookInfoGridAdapter, so changing that layout
			// changes both grids.
			convertView = LayoutInflater.from(context).inflate(R.layout.bookinfo_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean bean = (OrderBean) getItem(position);
		holder.tv_title.setText(bean.getTitle());

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.image_loading));
		// Requested on every bind so that a recycled cell does not keep an earlier order's cover.
		bitmapUtils.display(holder.imageView, bean.getImg(), config);
		return convertView;
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView tv_title;
	}

}
