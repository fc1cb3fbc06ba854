/*
 * Lists cameras with their name and status text from a CameraParamsBean list it is handed and does
 * not copy. Changes made through changeCameraStatus or by the list's owner show up on the next
 * redraw. mode is only stored and returned for callers, and rendering does not read it.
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
import object.p2pipcam.bean.CameraParamsBean;

/**
 * The pictures screen's camera rows: name and status. Mode 1 is the phone's pictures, 2 the
 * camera's.
 */
public class PictureActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Shared with the caller; the adapter never adds or removes entries.
	 */
	private ArrayList<CameraParamsBean> list;
	private int mode = 1;

	public PictureActivityAdapter(Context context,
			ArrayList<CameraParamsBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Compares ids with equals and updates every matching bean; it does not notify the view, so
	 * the caller has to refresh the list.
	 */
	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean bean : list) {
			if (bean.getDid().equals(did)) {
				bean.setStatus(status);
			}
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picturevideo_listitem, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CameraParamsBean bean = list.get(position);
		holder.name.setText(bean.getName());
		// Uses CameraListAdapter's code-to-string mapping, so both screens word each status the
		// same way.
		holder.status.setText(CameraListAdapter.getStatusText(bean.getStatus()));
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView status;
	}
}
