/*
 * Shows a swipeable, zoomable gallery of the image URLs passed in the "imgs" intent extra, with a
 * page counter, and saves the current image to external storage. The pager adapter loads each page
 * through the shared BitmapUtils. The page-change listener keeps currImg in step with the visible
 * page, so the save button knows which image to copy out of BitmapUtils' disk cache.
 */
package com.dorralin.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.custom.HackyViewPager;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends BaseActivity {

	private String[] imgs;
	private TextView tv_num;
	/**
	 * This is the index of the page on screen, updated in onPageSelected; it starts at 0 to match
	 * the first page the pager shows.
	 */
	private int currImg = 0;
	private BitmapUtils bitmapUtils;
	private Button btn_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_save = (Button) findViewById(R.id.btn_save);

		imgs = getIntent().getStringArrayExtra("imgs");
		// A missing or empty extra closes the screen at once. The return stops setup, because the
		// counter and adapter need at least one entry.
		if (imgs == null || imgs.length == 0) {
			finish();
			Utility.showToast(ViewPagerActivity.this, "参数错误");
			overridePendingTransition(R.anim.anim_push_right,
					R.anim.anim_push_left);
			return;
		}
		// The counter is 1-based, so with 5 images it starts as "1/5".
		tv_num.setText("1/" + imgs.length);
		bitmapUtils = new BitmapUtils(getApplicationContext());

		mViewPager.setAdapter(new SamplePagerAdapter());

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_push_right,
						R.anim.anim_push_left);
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
				if (!sdCardExist) {
					Utility.showToast(getApplicationContext(), "SD卡不存在");
				} else {
					// The image is copied from BitmapUtils' disk cache and not downloaded again,
					// so a page that has not finished loading gives no file and the save fails.
					File temp = bitmapUtils.getBitmapFileFromDiskCache(imgs[currImg]);
					if(temp == null || !temp.exists()){
						Utility.showToast(getApplicationContext(), "保存失败");
						return;
					}
					String album_path = Environment
							.getExternalStorageDirectory() + "/Camera/download/";
					new File(album_path).mkdirs();
					// The file name is the current time in milliseconds, so saving the same image
					// twice makes two separate files.
					File save = new File(album_path,
							System.currentTimeMillis() + ".jpg");
					Bitmap bitmap = BitmapFactory.decodeFile(temp.getPath());
					try (FileOutputStream fos = new FileOutputStream(save)) {
						// The cached file is decoded and re-encoded as JPEG at quality 100;
						// try-with-resources closes the stream even when writing fails.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						Utility.showToast(getApplicationContext(),
								"图片保存成功," + album_path);
					} catch (IOException e) {
						e.printStackTrace();
						Utility.showToast(getApplicationContext(), "图片保存失败");
					}
				}

			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				currImg = arg0;
				// For example, swiping to index 2 of 5 images shows "3/5".
				tv_num.setText((currImg + 1) + "/" + imgs.length);
			}
		});
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own PhotoView, returned from instantiateItem, so an
			// identity comparison finds it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each page gets a new PhotoView, which shows the loading image until BitmapUtils has
			// loaded that page's URL.
			bitmapUtils.configDefaultLoadingImage(R.drawable.image_loading);
			bitmapUtils.display(photoView, imgs[position]);

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			container.setBackgroundColor(Color.BLACK);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view here undoes the addView in instantiateItem when the pager drops a
			// page that is out of range.
			container.removeView((View) object);
		}
	}
}
