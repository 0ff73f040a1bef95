/*
 * Lists per-book order figures: a title in 《》 brackets, three counts highlighted in red through
 * Html.fromHtml, and a cover image. Rows are recycled through a cached ViewHolder, and the adapter
 * only reads its OrderInfoBean list.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.OrderInfoBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Used as given; getCount and getItem read it directly, so the caller's later changes appear
	 * after notifyDataSetChanged.
	 */
	private List<OrderInfoBean> dataList;
	private BitmapUtils bitmapUtils;
	
	public OrderInfoAdapter(Context context, List<OrderInfoBean> dataList) {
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
		// A new row is inflated and its five views cached in the tag; recycled rows reuse them
		// without findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.orderinfo_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_clickCount = (TextView) convertView.findViewById(R.id.tv_clickcount);
			holder.tv_lendCount = (TextView) convertView.findViewById(R.id.tv_lendcount);
			holder.tv_selfLendCount = (TextView) convertView.findViewById(R.id.tv_selflendcount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfoBean bean = (OrderInfoBean) getItem(position);
		holder.tv_title.setText("《"+bean.getTitle()+"》");
		// Example: clickCount 12 renders as "总浏览次数：<font color='red'>12</font>次", with only the
		// number in red. The two lines below follow the same pattern for the lend count and the
		// self lend count.
		holder.tv_clickCount.setText(Html.fromHtml("总浏览次数：<font color='red'>"+bean.getClickCount()+"</font>次"));
		holder.tv_lendCount.setText(Html.fromHtml("总借阅次数：<font color='red'>"+bean.getLendCount()+"</font>次"));
		holder.tv_selfLendCount.setText(Html.fromHtml("本人借阅次数：<font color='red'>"+bean.getSelfLendCount()+"</font>次"));
		
		// Loaded without a display config, so no loading drawable is set while the image is
		// fetched.
		bitmapUtils.display(holder.imageView, bean.getImg());
		
		return convertView;
	}
	
	/**
	 * Holds the row's image and four text views so each bind skips the view lookups.
	 */
	private class ViewHolder{
		ImageView imageView;
		TextView tv_title;
		TextView tv_clickCount;
		TextView tv_lendCount;
		TextView tv_selfLendCount;
	}

}
