/*
 * Binds CommentBean rows to list items showing user name, time, star rating and text, and reuses
 * recycled rows through a ViewHolder kept in the view's tag. The star value arrives as a string
 * and is turned into a float for the RatingBar; input that cannot be parsed falls back to zero
 * stars.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.CommentBean;

import java.util.List;

/**
 * 图书评论列表的适配器：用户名、时间、星级和内容
 *
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> dataList;

	public CommentAdapter(Context context, List<CommentBean> dataList) {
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
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dealrating = (RatingBar) convertView.findViewById(R.id.dealrating);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = (CommentBean) getItem(position);
		holder.tv_username.setText(bean.getUsername());
		holder.tv_date.setText(bean.getIntime());
		holder.tv_content.setText(bean.getContent());
		// star 是字符串，如 "4"；无法解析时显示 0 星
		float star = 0f;
		try {
			star = Float.parseFloat(bean.getStar());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set on every bind, even after a parse failure, so a recycled row never keeps the
		// previous comment's rating.
		holder.dealrating.setRating(star);
		return convertView;
	}

	private final class ViewHolder {
		TextView tv_username;
		TextView tv_date;
		TextView tv_content;
		RatingBar dealrating;
	}

}
