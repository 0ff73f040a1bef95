/*
 * Fills the home grid with entries, each an image resource and a title, taken from
 * GridViewBean.getGridView() when the adapter is built. Recycled cells keep their views in a
 * ViewHolder stored in the tag.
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
import com.dorralin.bean.GridViewBean;

import java.util.List;

/**
 * 首页九宫格的适配器，数据来自 GridViewBean.getGridView()
 *
 */
public class MyGVAdapter extends BaseAdapter {

	private Context context;
	private List<GridViewBean> dataList;

	public MyGVAdapter(Context context) {
		this.context = context;
		this.dataList = new GridViewBean().getGridView();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridViewBean bean = (GridViewBean) getItem(position);
		// Here getImg is an int drawable resource set directly, unlike the other adapters, which
		// fetch images by address.
		holder.imageView.setImageResource(bean.getImg());
		holder.tv_title.setText(bean.getTitle());
		return convertView;
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView tv_title;
	}

}
