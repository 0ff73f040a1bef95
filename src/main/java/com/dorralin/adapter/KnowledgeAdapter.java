/*
 * Binds BookInfoBean entries as article rows with a thumbnail, a title and the article text, which
 * comes from the summary field. Rows are recycled through a ViewHolder kept in the tag. Thumbnails
 * are loaded from each bean's img address by one BitmapUtils with a loading drawable as
 * placeholder, and every row gets the list_item_bg background.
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
import com.dorralin.bean.BookInfoBean;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 育儿知识文章列表的适配器，文章内容存放在 summary 中
 *
 */
public class KnowledgeAdapter extends BaseAdapter {

	private Context context;
	private List<BookInfoBean> dataList;
	private BitmapUtils bitmapUtils;

	public KnowledgeAdapter(Context context, List<BookInfoBean> dataList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.knowledge_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_title.setText(bean.getTitle());
		holder.tv_content.setText(bean.getSummary());

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.image_loading));
		// Called on every bind so that a recycled row's old thumbnail is replaced.
		bitmapUtils.display(holder.imageView, bean.getImg(), config);

		// Set on every bind rather than once at inflation, so new and recycled rows end up with
		// the same background.
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView tv_title;
		TextView tv_content;
	}

}
