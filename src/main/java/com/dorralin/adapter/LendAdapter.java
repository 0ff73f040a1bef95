/*
 * An ArrayAdapter that binds BookInfoBean rows with age, title, theme, cover and a status button
 * whose state comes from zhucong, packet and kucun. Tapping "放入书包" sends a GET to the bean's
 * take-packet URL. On a JSON reply with status 1, it marks the bean as packed, lowers its kucun,
 * redraws the list and calls updateActivity on the context cast to LendFragment. The adapter must
 * therefore be built with a context of that type.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.fragment.LendFragment;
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

public class LendAdapter extends ArrayAdapter<BookInfoBean> {

	private Context context;
	private BitmapUtils bitmapUtils;
	
	/**
	 * The list goes to ArrayAdapter, which supplies getCount and a typed getItem; the resource id
	 * is passed on, but getView inflates lend_item itself.
	 */
	public LendAdapter(Context context, int resource, List<BookInfoBean> dataList) {
		super(context, resource, dataList);
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen only for a new row; recycled rows reuse the ViewHolder
		// stored in their tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lend_item, null);
			holder = new ViewHolder();
			holder.btn_status = (Button) convertView.findViewById(R.id.btn_status);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final BookInfoBean bean = getItem(position);
		
		holder.tv_age.setText("适读："+bean.getAge());
		holder.tv_book_name.setText("《"+bean.getTitle()+"》");
		holder.tv_theme.setText("主题："+bean.getTheme());
		
		// A new config per bind gives the cover a loading drawable while its URL is fetched.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.image_loading));
		bitmapUtils.display(holder.imageView, bean.getImg(), config);
		
		// a recycled row may still carry the listener of another book
		holder.btn_status.setOnClickListener(null);
		// The branch order sets the priority: zhucong "2" comes before packet, and packet before
		// kucun. Calling equals on the literal keeps a null zhucong from throwing.
		if("2".equals(bean.getZhucong())){
			holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_select_bg));
			holder.btn_status.setTextColor(context.getResources().getColor(R.color.black));
			holder.btn_status.setText("丛书系列");
		}else if(!TextUtils.isEmpty(bean.getPacket())){
			holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_yellow_bg));
			holder.btn_status.setTextColor(context.getResources().getColor(R.color.white));
			holder.btn_status.setText("已在书包");
		}else{
			if(TextUtils.isEmpty(bean.getPacket())){
				// Only kucun of at least 1 installs the click handler; 0 or less shows "暂无库存" with
				// no action.
				if(bean.getKucun() >= 1){
					holder.btn_status.setText("放入书包");
					holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.already_bag));
					holder.btn_status.setTextColor(context.getResources().getColor(R.color.white));
					holder.btn_status.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each tap sends its own GET to getTakePacket(), and the callbacks use
							// the captured bean, so a later rebind of the row does not change
							// which book is taken.
							HttpUtils httpUtils = new HttpUtils();
							httpUtils.send(HttpRequest.HttpMethod.GET, bean.getTakePacket(), new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error, String msg) {
									// The failure text comes straight from the HTTP library.
									Utility.showToast(context, msg);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String jsonString = responseInfo.result;
									try {
										// The reply must be a JSON object with "msg" and "status";
										// a parse error or a missing key is caught and printed.
										// The message is shown before status is read.
										JSONObject jsonObject = new JSONObject(jsonString);
										Utility.showToast(context, jsonObject.getString("msg"));
										if(jsonObject.getInt("status") == 1){
											// Example: kucun 1 becomes 0 and packet "1", so the
											// redraw shows "已在书包". The context is then cast to
											// LendFragment for updateActivity.
											bean.setPacket("1");
											bean.setKucun(bean.getKucun()-1);
											notifyDataSetChanged();
											((LendFragment)context).updateActivity();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							
							});
							
						}
					});
				}else{
					holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_select_bg));
					holder.btn_status.setTextColor(context.getResources().getColor(R.color.black));
					holder.btn_status.setText("暂无库存");
				}
				
			}
		}
		
		// Reapplied on every bind so a recycled row always has the list item background.
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}
	
	/**
	 * Caches the five child views of a lend row for reuse across binds.
	 */
	private final class ViewHolder{
		TextView tv_age;
		TextView tv_theme;
		TextView tv_book_name;
		Button btn_status;
		ImageView imageView;
	}

}
