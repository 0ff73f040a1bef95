/*
 * Binds each BookInfoBean in a list to a packet_item row showing age, title, theme and a cover
 * image loaded through BitmapUtils with a loading drawable. Each row has two buttons, and each
 * sends a GET through doGet to a URL carried by the bean: getPacket for removal and getFavorite
 * for moving to favorites. On a JSON reply, "msg" is toasted, and a "status" of 1 removes the bean
 * from the list, refreshes the rows and calls updateActivity on the hosting PacketActivity. The
 * context must therefore be a PacketActivity.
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
import com.dorralin.activity.PacketActivity;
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

/**
 * 我的书包的适配器
 *
 */
public class PacketAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, load resources and show toasts, and cast to PacketActivity after a
	 * successful request.
	 */
	private Context context;
	
	/**
	 * Holds the caller's list by reference, so removals in doGet also change the list the caller
	 * passed in.
	 */
	private List<BookInfoBean> dataList;
	
	/**
	 * One BitmapUtils per adapter, reused for every row's cover.
	 */
	BitmapUtils bitmapUtils;
	
	public PacketAdapter(Context context,List<BookInfoBean> dataList) {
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
		// The position doubles as the id, so ids shift after a removal.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row caches its child views in a ViewHolder tag, so recycled rows skip the
		// findViewById lookups.
		if(convertView == null){
			convertView =  LayoutInflater.from(context).inflate(R.layout.packet_item, null);
			
			holder = new ViewHolder();
			
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.btn_move = (Button) convertView.findViewById(R.id.btn_move);
			
			holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so both click listeners capture this row's bean rather than whatever the
		// recycled view shows later.
		final BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_age.setText("适读："+bean.getAge());
		holder.tv_book_name.setText(bean.getTitle());
		holder.tv_theme.setText("主题："+bean.getTheme());
		
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.image_loading));
		// The loading drawable stays in place until the image at bean.getImg() has been fetched.
		bitmapUtils.display(holder.imageView, bean.getImg(),config);
		
		//移除书包
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the bean along so doGet can remove exactly this item once the server
				// confirms.
				doGet(bean.getPacket(),bean);
			}
		});
		
		//移入收藏
		holder.btn_move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Success is handled the same way as removal, so a book moved to favorites also
				// leaves this list.
				doGet(bean.getFavorite(),bean);
			}
		});
		
		// Reapplied on every bind so recycled views keep the same background.
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	/**
	 * Caches one row's child views to avoid repeated lookups.
	 */
	private final class ViewHolder{
		ImageView imageView;
		
		Button btn_delete;
		Button btn_move;
		
		TextView tv_age;
		TextView tv_book_name;
		TextView tv_theme;
	}
	
	/**
	 * get请求返回json数据
	 * @param url
	 * @param bean 
	 */
	private void doGet(String url,final BookInfoBean bean){
		System.out.println(url);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String jsonString = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// The message is toasted before the status is checked, so it appears on
					// success and on refusal alike. A missing key throws JSONException, which is
					// only printed.
					Utility.showToast(context, jsonObject.getString("msg"));
					//返回1成功
					int status = jsonObject.getInt("status");
					if(status == 1){
						// remove(Object) drops the first element equal to bean.
						// notifyDataSetChanged then redraws the shorter list before the activity
						// is told to update.
						dataList.remove(bean);
						notifyDataSetChanged();
						
						((PacketActivity)context).updateActivity();//更新页面
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure only a generic toast is shown, and the list is left
				// unchanged.
				Utility.showToast(context, context.getString(R.string.msg_exception));
			}
		});
	}
	
}
