/*
 * Binds a list of route records to list rows inflated from list_routeentity_w, one row per record.
 * Each row shows the elapsed time above the start and end times, then splits the location on a
 * colon into origin and end, with "--" for anything missing. Recycled rows reuse the TextViews
 * cached in a ViewHolder kept in the view's tag.
 */
package com.belradex.android.lhbabycare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.entity.RouteEntity;

import java.util.List;

/**
 * 行程列表适配器
 */
public class RouteEntityAdapter extends BaseAdapter {
	
	private List<RouteEntity> dataSource;

	private Context mContext;

	private LayoutInflater mInflater;


	public RouteEntityAdapter(Context context,
			List<RouteEntity> dataSource) {

		this.mContext = context;

		this.dataSource = dataSource;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and searched; a recycled row reuses the holder saved in its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_routeentity_w, null,
					false);
			holder = new ViewHolder();
			holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
			holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RouteEntity info = dataSource.get(position);
		if (info != null) {
			//说明:数据为null时显示"--",否则显示真实数据
			String elapsedTime = (info.getElapsedTime() == null) ? "--": info.getElapsedTime();
			String startTime = (info.getStartTime() == null) ? "--": info.getStartTime();
			String endTime = (info.getEndTime() == null) ? "--" : info.getEndTime();
			// Example: elapsed "1h20m", start "08:00" and no end give "1h20m" then "08:00 / --" on
			// the second line.
			holder.tv_duration.setText(elapsedTime + "\n" + startTime + " / " + endTime);
			
			String[] arr = info.getLocation().split(":");
			// "Home:School" fills both fields; "Home" or "A:B:C" shows "--" twice, and a part
			// spelled "null" also shows "--".
			if(arr.length == 2){
				holder.tv_origin.setText("null".equals(arr[0])? "--": arr[0]);
				holder.tv_end.setText("null".equals(arr[1])? "--": arr[1]);
			}else{
				holder.tv_origin.setText("--");
				holder.tv_end.setText("--");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_duration;
		TextView tv_origin;
		TextView tv_end;
	}
}
