/*
 * An ArrayAdapter over CompanyBean that renders each row as a bold title over a grey domain, both
 * in a single TextView styled with Html.fromHtml.
 */
package com.dorralin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.bean.CompanyBean;

import java.util.List;

public class CompanyAdapter extends ArrayAdapter<CompanyBean> {

	private Context mContext;

	public CompanyAdapter(Context context, int resource, List<CompanyBean> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, but tv_title is looked up again on every call because no
		// holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.company_item, null);
		}
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		CompanyBean bean = getItem(position);
		// Example: title "A" and domain "b.com" give "<b>A</b><br/><font
		// color="#aaaaaa">b.com</font>", which renders as two lines.
		String html = "<b>" + bean.getTitle() + "</b>" + "<br/>" + "<font color=\"#aaaaaa\">" + bean.getDomain() + "</font>";
		tv_title.setText(Html.fromHtml(html));
		return convertView;
	}

}
