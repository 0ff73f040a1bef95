/*
 * Renders each PlanBean as a plan_item row with labeled text for count, deposit, level, price,
 * title and cycle. The public field item marks one selected position. getView compares item with
 * each position to pick a green or dim image. Changing item has no visible effect until the rows
 * are rebound, for example after notifyDataSetChanged.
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
import com.dorralin.bean.PlanBean;

import java.util.List;

/**
 * 配送计划的适配器
 *
 */
public class PlanAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<PlanBean> dataList;
	
	// 存放已选中的项
    public int item = -1;
	
	/**
	 * Keeps the caller's list by reference, so the adapter shows whatever that list holds when
	 * rows are bound.
	 */
	public PlanAdapter(Context context,List<PlanBean> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		ViewHolder holder = null;
		if(convertView == null){
			// A new row stores its looked-up views in a ViewHolder tag, and recycled rows read
			// them back.
			convertView =  LayoutInflater.from(context).inflate(R.layout.plan_item, null);
			
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			
			holder.tv_bookNum = (TextView) convertView.findViewById(R.id.tv_bookNum);
			holder.tv_deposit = (TextView) convertView.findViewById(R.id.tv_deposit);
			holder.tv_lend_level = (TextView) convertView.findViewById(R.id.tv_lend_level);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_lend_times = (TextView) convertView.findViewById(R.id.tv_lend_times);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PlanBean bean = (PlanBean) getItem(position);
		// The labels wrap raw values. For example, a bookNum of 2 gives "配送数量:每次2本".
		holder.tv_bookNum.setText("配送数量:每次"+bean.getBookNum()+"本");
		holder.tv_deposit.setText("押金:"+bean.getDeposit()+"元");
		holder.tv_lend_level.setText("可借图书:"+bean.getLend_level());
		holder.tv_title.setText(bean.getTitle());
		holder.tv_price.setText("收费标准:"+bean.getPrice());
		holder.tv_lend_times.setText("配送周期:"+bean.getLend_times());
		
		// With the default of -1, no row matches and all rows are dim. With item 3, only row 3 is
		// green. Both branches set the image because recycled views would otherwise keep the
		// previous state.
		if(item == position)
			holder.imageView.setImageResource(R.drawable.btn_dim_green);
		else
			holder.imageView.setImageResource(R.drawable.btn_dim);
		
		// Set on every bind so recycled rows keep the plan background.
		convertView.setBackgroundResource(R.drawable.shape_plan_item_bg);
		return convertView;
	}

	private final class ViewHolder{
		ImageView imageView;
		
		TextView tv_title;
		TextView tv_deposit;
		TextView tv_bookNum;
		TextView tv_lend_times;
		TextView tv_lend_level;
		TextView tv_price;
	}
	
}
