/*
 * Feeds a Gallery with one ImageView per position over a BookInfoBean list. The count is reported
 * as Integer.MAX_VALUE so scrolling seems endless, and each position is mapped back to a bean by
 * taking it modulo the list size. Every call builds a new view with Gallery layout params and a
 * placeholder, then loads the bean's image URL through BitmapUtils.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorralin.R;
import com.dorralin.bean.BookInfoBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 绘本专题的适配器
 *
 */
public class TopicAdapter extends BaseAdapter {
	private List<BookInfoBean> dataList;
	private Context context;
	private BitmapUtils bitmapUtils;
	
	public TopicAdapter(Context context,List<BookInfoBean> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The huge count lets the Gallery keep scrolling, while getView folds every position back
		// into the real list.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A negative position is shifted by one list length. For example, size 4 and position -1
		// give 3.
		if(position < 0){
           position = position + dataList.size();
        }
		
		//使用gallery需要传递自己的布局参数，不然有问题
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// convertView is ignored, so every call creates a fresh ImageView.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams);
		
		imageView.setImageResource(R.drawable.topicload);//下载中图片
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);//全屏显示
		
		// For example, size 4 and position 9 give 9 % 4 = 1. The list must not be empty, because
		// its size is the divisor.
		String url = dataList.get(position % dataList.size()).getImg();
		//使用bitmapUtils下载图片
		bitmapUtils.display(imageView, url);
		return imageView;
	}

}
