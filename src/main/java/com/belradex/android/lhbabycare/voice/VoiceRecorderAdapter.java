/*
 * Binds a list of Vioce records to list rows and picks one of ten row layouts from each record's
 * vtype, isvdate, isnew and status strings. getItemViewType turns those flags into an IMsgViewType
 * code, so the list hands back a recycled row only to records of the same kind. getView inflates a
 * layout only when no recycled view is offered, so its branches must choose the same kind as
 * getItemViewType does. Each row shows the rounded duration, the date, and a bar whose width grows
 * with the duration from limits set by the screen width.
 */
package com.belradex.android.lhbabycare.voice;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;

import java.util.List;

/**
 * 语音BaseAdapter
 */
public class VoiceRecorderAdapter extends BaseAdapter {

	/**
	 * One view type per IMsgViewType code, 0 to 9; getViewTypeCount returns it, so every code
	 * stays in range.
	 */
	private static final int ITEMCOUNT = 10;// 消息类型的总数

	/**
	 * Codes returned by getItemViewType; they must stay between 0 and ITEMCOUNT - 1.
	 */
	public interface IMsgViewType {
		/**
		 * 对面收到消息
		 */
		int IMVT_COM_MSG = 0;
		/**
		 * 自己发出消息
		 */
		int IMVT_TO_MSG = 1;
		/**
		 * 对面收到消息[此消息已读过]
		 */
		int IMVT_COM_MSG_GONE = 2;
		/**
		 * 自己发出消息[此消息已读过]
		 */
		int IMVT_TO_MSG_GONE = 3;
		/**
		 * 对面收到消息[此消息第一次看到]
		 */
		int IMVT_COM_MSG_NEW = 4;
		/**
		 * 对面收到消息[此消息已读过]
		 */
		int IMVT_COM_MSG_GONE_NEW = 5;
		/**
		 * 自己发出消息[此消息已读过,并且正在发送]
		 */
		int IMVT_TO_MSG_SENDING = 6;
		/**
		 * 自己发出消息[此消息发出失败]
		 */
		int IMVT_TO_MSG_ERROR = 7;
		/**
		 * 自己发出消息[此消息已读过,并且正在发送]
		 */
		int IMVT_TO_MSG_GONE_SENDING = 8;
		/**
		 * 自己发出消息[此消息已读过并且发表不成功]
		 */
		int IMVT_TO_MSG_GONE_ERROR = 9;

	}

	private List<Vioce> coll;
	private Context mcontext;
	private LayoutInflater mInflater;
	private int mMinItemWidth;
	private int mMaxItemWidth;

	public VoiceRecorderAdapter(Context context, List<Vioce> list) {

		coll = list;
		mcontext = context;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		// On a 1080 px wide screen this gives a maximum of 756 px and a minimum of 162 px.
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return coll != null ? coll.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts as IMVT_COM_MSG, so an outgoing record whose status is not "0", "1" or "-1" falls
		// back to that code.
		int msgType = 0;
		if (coll != null) {
			Vioce vioce = coll.get(position);

			// vtype "0" takes the outgoing (TO) branch; any other vtype is treated as received.
			if (vioce.getVtype().equals("0")) {
				// isvdate "0" selects the GONE variants; any other value selects the plain ones.
				if ("0".equals(vioce.getIsVdate())) {
					if ("0".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG_GONE_SENDING;
					else if ("1".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG_GONE;
					else if ("-1".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG_GONE_ERROR;
				} else {

					if ("0".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG_SENDING;
					else if ("1".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG;
					else if ("-1".equals(vioce.getStatus()))
						msgType = IMsgViewType.IMVT_TO_MSG_ERROR;
				}
			} else {
				if ("0".equals(vioce.getIsVdate())) {
					// isnew "0" means already seen; any other value picks the NEW variant.
					if ("0".equals(vioce.getIsNew()))
						msgType = IMsgViewType.IMVT_COM_MSG_GONE;
					else
						msgType = IMsgViewType.IMVT_COM_MSG_GONE_NEW;
				} else {
					if ("0".equals(vioce.getIsNew()))
						msgType = IMsgViewType.IMVT_COM_MSG;
					else
						msgType = IMsgViewType.IMVT_COM_MSG_NEW;
				}
			}

		}
		return msgType;
	}

	@Override
	public int getViewTypeCount() {

		return ITEMCOUNT;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final Vioce vioce = coll.get(position);
		String type = vioce.getVtype();
		if (convertView == null) {
			holder = new ViewHolder();

			// Mirrors getItemViewType: vtype "1" gets the left-hand layouts, and isvdate "1" gets
			// the layouts without gone.
			if (type.equals("1")) {
				if ("1".equals(vioce.getIsVdate())) {
					if ("0".equals(vioce.getIsNew()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_left, parent, false);
					else
						convertView = mInflater.inflate(
								R.layout.item_recorder_left_new, parent, false);
				} else {
					if ("0".equals(vioce.getIsNew()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_left_gone, parent, false);
					else
						convertView = mInflater.inflate(
								R.layout.item_recorder_left_gone_new, parent,
								false);
				}
			} else {
				if ("1".equals(vioce.getIsVdate())) {
					// Status "0", "1" and "-1" choose the sending, normal and error layouts,
					// matching the TO codes.
					if ("0".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_sending, parent, false);
					else if ("1".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder, parent, false);
					else if ("-1".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_error, parent, false);
				} else {
					if ("0".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_gone_sending, parent,
								false);
					else if ("1".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_gone, parent, false);
					else if ("-1".equals(vioce.getStatus()))
						convertView = mInflater.inflate(
								R.layout.item_recorder_gone_error, parent,
								false);
				}

			}

			holder.seconds = (TextView) convertView
					.findViewById(R.id.recorder_time);
			holder.length = convertView
					.findViewById(R.id.recorder_length);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			// Only status "0" rows, which use the sending layouts, hold the sending icon; its
			// animation is started when the row is inflated, not when it is rebound.
			if ("0".equals(vioce.getStatus())) {
				holder.sending = (ImageView) convertView
						.findViewById(R.id.iv_seding);
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(mcontext, R.anim.loading_animation);
				holder.sending.startAnimation(hyperspaceJumpAnimation);
			}

			// The holder is stored on the view, so recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// timelong is parsed as a float and rounded, so "4.6" shows as 5".
		holder.seconds.setText(Math.round(Float.valueOf(vioce.getTimelong()))
				+ "\"");
		holder.time.setText(vioce.getDate());
		ViewGroup.LayoutParams lParams = holder.length.getLayoutParams();
		// Width is min + max / 60 * seconds: on a 1080 px screen, 30 s gives 162 + 12.6 * 30 = 540
		// px. There is no upper clamp past 60 s.
		int width = (int) (mMinItemWidth + mMaxItemWidth / 60f
				* Float.valueOf(vioce.getTimelong()));
		// A floor of 130 px keeps short clips tappable on screens where mMinItemWidth would be
		// narrower.
		if (width < 130) {
			lParams.width = 130;
		} else {
			lParams.width = width;
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that binding a recycled row does not search the view tree
	 * again.
	 */
	private class ViewHolder {
		TextView seconds;
		TextView time;
		View length;
		ImageView sending;
	}

}
