/*
 * Shows leave dates, each with a checkbox, and records in a SparseBooleanArray which positions are
 * ticked, since a recycled row would otherwise carry another row's tick. Each holder remembers the
 * position it shows now, and the one listener made per inflated row writes to whatever position
 * that is when the box changes.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.LeaveBean;

import java.util.List;

/**
 * 请假日期列表的适配器。行的 tag 是 ViewHolder，LeaveActivity 点击行时切换其中的 cBox。
 * 勾选状态按位置记下，行被复用时再恢复。
 */
public class LeaveAdapter extends ArrayAdapter<LeaveBean> {

	private Context context;
	/**
	 * Positions never ticked read as false. Entries are keyed by position, so they no longer match
	 * their dates if the list is reordered.
	 */
	private SparseBooleanArray checkedArray = new SparseBooleanArray();

	public LeaveAdapter(Context context, int resource, List<LeaveBean> dataList) {
		super(context, resource, dataList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.leave_item, null);
			holder = new ViewHolder();
			holder.cBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads holder.position when the change happens, not when the listener was
					// made, which lets one listener serve a recycled row.
					checkedArray.put(holder.position, isChecked);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaveBean bean = getItem(position);
		// position 先改，恢复勾选时监听记到的是本行
		holder.position = position;
		holder.cBox.setChecked(checkedArray.get(position));
		holder.tv_date.setText(bean.getSendtime());
		return convertView;
	}

	/**
	 * Public so that LeaveActivity can reach cBox through the row's tag; position stays
	 * package-private.
	 */
	public class ViewHolder {
		public CheckBox cBox;
		public TextView tv_date;
		int position;
	}

}
