/*
 * Binds a list of alarm entries to rows of one layout, where each row shows either a date header
 * or an alarm body. An entry whose date is set shows only that date; otherwise its time and
 * content fill the body and the date view is hidden. A caller groups alarms by inserting header
 * entries that carry only a date. Rows are recycled through a holder stored as the row's tag.
 */
package com.belradex.android.lhbabycare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.entity.TAlarmEntity;

import java.util.List;

/**
 * 报警列表适配器：设置了日期的项为日期标题，其余为报警时间和内容
 */
public class AlarmEntityAdapter extends BaseAdapter {

	private List<TAlarmEntity> dataSource;

	private LayoutInflater mInflater;

	public AlarmEntityAdapter(Context context, List<TAlarmEntity> dataSource) {
		this.dataSource = dataSource;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no recycled row is given; the holder caches the four lookups, so
		// rebinding a row calls no findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_alarm, parent, false);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.alarm_item_date);
			holder.layout_body = convertView.findViewById(R.id.alarm_item_body);
			holder.tv_time = (TextView) convertView.findViewById(R.id.alarm_item_time);
			holder.tv_text = (TextView) convertView.findViewById(R.id.alarm_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TAlarmEntity info = dataSource.get(position);
		// Both branches set both visibilities because a recycled row may arrive in the other
		// state.
		if (info.getDate() != null) {
			// 日期标题
			holder.tv_date.setText(info.getDate());
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.layout_body.setVisibility(View.GONE);
		} else {
			// Null fields become empty text, so a recycled row never keeps the previous alarm's
			// time or content.
			holder.tv_time.setText(info.getGpsTime() == null ? "" : info.getGpsTime());
			holder.tv_text.setText(info.getAlarmStr() == null ? "" : info.getAlarmStr());
			holder.tv_date.setVisibility(View.GONE);
			holder.layout_body.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_date;
		View layout_body;
		TextView tv_time;
		TextView tv_text;
	}
}
