/*
 * Shows favourite books as rows with delete and move buttons. Both buttons go through doGet, one
 * with the bean's favorite URL and the other with its packet URL. On a JSON reply with status 1,
 * the bean is dropped from the list, the list is redrawn and the hosting FavoriteActivity is told
 * to update. The context passed in must be that activity, because the success path casts it.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.activity.FavoriteActivity;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapter extends BaseAdapter {

	/**
	 * The same list object the caller passes in; doGet removes beans from it directly.
	 */
	private List<BookInfoBean> dataList;
	private BitmapUtils bitmapUtils;
	private Context context;
	
	public FavoriteAdapter(Context context, List<BookInfoBean> dataList) {
		this.dataList = dataList;
		this.context = context;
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
		// A new row is inflated and its views cached in a ViewHolder tag; a recycled row takes the
		// cached views from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
			holder = new ViewHolder();
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.btn_move = (Button) convertView.findViewById(R.id.btn_move);
			holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookInfoBean bean = (BookInfoBean) getItem(position);

		holder.tv_age.setText("适读：" + bean.getAge());
		holder.tv_book_name.setText(bean.getTitle());
		holder.tv_theme.setText("主题：" + bean.getTheme());

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.image_loading));
		bitmapUtils.display(holder.imageView, bean.getImg(), config);

		// Both listeners are replaced on every bind, so a recycled row always acts on the bean it
		// now shows rather than on an earlier one.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGet(bean.getFavorite(), bean);
			}
		});

		holder.btn_move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGet(bean.getPacket(), bean);
			}
		});

		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	/**
	 * Shared by both buttons; only the URL differs, and success is handled the same way for each.
	 * A failure shows the msg_exception string instead of the library's message.
	 */
	private void doGet(String url, final BookInfoBean bean) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utility.showToast(context, context.getString(R.string.msg_exception));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				try {
					// The reply must be a JSON object with "msg" and "status"; a parse error or a
					// missing key is caught and printed, and the row is then left in place.
					JSONObject jsonObject = new JSONObject(jsonString);
					Utility.showToast(context, jsonObject.getString("msg"));
					if(jsonObject.getInt("status") == 1){
						// remove(Object) drops the first element that equals the bean.
						// notifyDataSetChanged runs before the cast call to
						// FavoriteActivity.updateActivity, so the list is already redrawn when the
						// activity reacts.
						dataList.remove(bean);
						notifyDataSetChanged();
						((FavoriteActivity)context).updateActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Holds the six child views of a favourite row, so they are looked up only once per inflated
	 * row.
	 */
	private final class ViewHolder {
		TextView tv_age;
		Button btn_delete;
		Button btn_move;
		TextView tv_theme;
		TextView tv_book_name;
		ImageView imageView;
	}

}
