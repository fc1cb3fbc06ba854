/*
 * Feeds a ListView from an in-memory list of AlarmLogBean rows that callers fill with addAlarmLog
 * and empty with clearAllAlarmLog, and getView binds each row's camera name, content and creation
 * time into a recycled view. The adapter never calls notifyDataSetChanged itself, so whoever adds
 * or clears rows must do that for the list to redraw.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import object.jszxsm.client.R;
import object.p2pipcam.bean.AlarmLogBean;

/**
 * A camera's alarm log rows: camera name, content and time.
 */
public class AlarmLogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Display order is insertion order: position n in getView is the n-th bean added.
	 */
	private ArrayList<AlarmLogBean> list = new ArrayList<AlarmLogBean>();

	public AlarmLogAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void addAlarmLog(AlarmLogBean bean) {
		list.add(bean);
	}

	public void clearAllAlarmLog() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an entry across clearAllAlarmLog and
		// refills.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated once and
		// its three TextViews are cached in a ViewHolder tag; later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarmlog_listitem, null);
			holder = new ViewHolder();
			holder.camName = (TextView) convertView
					.findViewById(R.id.alarm_log_cam_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.alarm_log_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.alarm_log_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlarmLogBean bean = list.get(position);
		holder.camName.setText(bean.getCamName());
		holder.content.setText(bean.getContent());
		holder.time.setText(bean.getCreatetime());
		return convertView;
	}

	private static class ViewHolder {
		TextView camName;
		TextView content;
		TextView time;
	}
}
