/*
 * Lists past orders, one row each showing the creation time in grey, the order's value in red and
 * an image. It only reads its OrderBean list; nothing in it changes data or starts requests.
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
import com.dorralin.bean.OrderBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> dataList;
	private BitmapUtils bitmapUtils;
	
	public HistoryOrderAdapter(Context context, List<OrderBean> dataList) {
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
		// The child views are looked up once per inflated row and cached in the tag; recycled rows
		// read them back.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_beginTime = (TextView) convertView.findViewById(R.id.tv_begintime);
			holder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endtime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean bean = (OrderBean) getItem(position);
		
		// Example: price "25" renders as "本次订单绘本价值：<font color='red'>25</font>元", with only the
		// number in red.
		holder.tv_beginTime.setText(Html.fromHtml("订单提交：<font color='#676767'>"+bean.getCreateTime()+"</font>"));
		holder.tv_endTime.setText(Html.fromHtml("本次订单绘本价值：<font color='red'>"+bean.getPrice()+"</font>元"));
		// No display config is passed, so unlike the book adapters no loading drawable is set for
		// this image.
		bitmapUtils.display(holder.imageView, bean.getImg());
		
		return convertView;
	}
	
	/**
	 * Public with private fields; the outer adapter can still read and write them because the
	 * class is nested inside it.
	 */
	public class ViewHolder{
		private ImageView imageView;
		private TextView tv_beginTime;
		private TextView tv_endTime;
	}

}
