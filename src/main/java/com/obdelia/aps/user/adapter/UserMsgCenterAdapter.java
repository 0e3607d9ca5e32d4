/*
 * Lists push messages, each with its body, a title bar coloured by message type, a type label and
 * its creation time. The delete button only forwards the message to the OnMsgDeleteListener given
 * to the constructor. The adapter never removes anything itself, so the listener owns the removal
 * and any refresh.
 */
package com.obdelia.aps.user.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.main.entity.PushMessageEntity;
import com.obdelia.aps.utils.DateUtils;

import java.util.Date;

public class UserMsgCenterAdapter extends ArrayAdapter<PushMessageEntity> {

	private LayoutInflater mInflater;
	private OnMsgDeleteListener mOnMsgDeleteListener;
	
	public UserMsgCenterAdapter(Context context, OnMsgDeleteListener onHistoryDeleteListener) {
		super(context, 0);
		mInflater = LayoutInflater.from(context);
		mOnMsgDeleteListener = onHistoryDeleteListener;
	}

	/**
	 * Receives the message whose delete button was tapped.
	 */
	public interface OnMsgDeleteListener {
		public void onMsgDelete(PushMessageEntity msg);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_msg_center_item, null);
		}
		final PushMessageEntity entity = getItem(position);

		Button delete = (Button) convertView.findViewById(R.id.delete);
		// The listener is replaced on every bind so that a recycled row's button deletes its
		// current entity, not the one it first showed.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelete(entity);
			}
		});

		TextView msg = (TextView) convertView.findViewById(R.id.msg);
		msg.setText(entity.getMessageBody());

		LinearLayout title = (LinearLayout) convertView.findViewById(R.id.title);
		title.setBackgroundColor(getMsgTypeColor(entity.getMessageType()));

		TextView type = (TextView) convertView.findViewById(R.id.type);
		type.setText(getMsgTypeString(entity.getMessageType()));

		TextView datetime = (TextView) convertView.findViewById(R.id.datetime);
		Date date = new Date();
		// The creation time is treated as milliseconds since the epoch.
		date.setTime(entity.getMessageCreateDateTime());
		datetime.setText(DateUtils.formatDateTime(date));

		return convertView;
	}

	/**
	 * Maps "1" to green, "2" to dark blue and "3" to red. Any other code, including null, gives
	 * orange, because equals is called on the literal.
	 */
	private int getMsgTypeColor(String messageType) {
		Resources res = getContext().getResources();
		return "2".equals(messageType) ? res.getColor(R.color.dark_blue)
				: "1".equals(messageType) ? res.getColor(R.color.green)
						: "3".equals(messageType) ? res.getColor(R.color.red)
								: res.getColor(R.color.orange);
	}

	private String getMsgTypeString(String messageType) {
		Resources res = getContext().getResources();
		// Uses the same codes as getMsgTypeColor: "1" is flight dynamic, "2" broadcast and "3"
		// urgent, with anything else shown as unknown.
		return "2".equals(messageType) ? res.getString(R.string.user_msg_type_broadcast)
				: "1".equals(messageType) ? res.getString(R.string.user_msg_type_flight_dynamic)
						: "3".equals(messageType) ? res.getString(R.string.user_msg_type_urgent) : res.getString(R.string.user_msg_type_unknown);
	}

	private void doDelete(PushMessageEntity entity) {
		// With no listener given, tapping delete does nothing.
		if (mOnMsgDeleteListener != null) {
			mOnMsgDeleteListener.onMsgDelete(entity);
		}
	}
}
