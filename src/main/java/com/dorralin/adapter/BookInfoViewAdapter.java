/*
 * Feeds a Gallery an effectively endless strip of image views built from a fixed array of URLs.
 * Each position is folded back into the array with a modulo, so the images repeat in order.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorralin.R;
import com.lidroid.xutils.BitmapUtils;

public class BookInfoViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null and non-empty, because every lookup computes position % imgs.length, which
	 * throws ArithmeticException when the length is zero.
	 */
	private String[] imgs = null;
	private BitmapUtils bitmapUtils;

	public BookInfoViewAdapter(Context context, String[] imgs) {
		this.context = context;
		this.imgs = imgs;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The huge count makes the strip look endless; with 3 URLs, position 7 maps to 7 % 3 = 1,
		// the second image.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position % imgs.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Java's % keeps the sign, so a negative position is first shifted up by one length; with
		// 3 URLs, -1 becomes 2 and shows the third image.
		if(position < 0){
			position = position + imgs.length;
		}
		
		// convertView is never reused; each call builds a fresh full-size ImageView that shows the
		// placeholder until display(...) loads the URL.
		Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.topicload);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		String url = imgs[position%imgs.length];
		bitmapUtils.display(imageView, url);
		return imageView;
	}

}
