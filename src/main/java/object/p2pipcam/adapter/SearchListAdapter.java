/*
 * Collects cameras from a LAN search as maps holding a name, a device id and a MAC, and shows the
 * name and id on each row. ClearAll empties the collection. As with the other adapters, redrawing
 * after a change is left to the caller.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.jszxsm.client.R;

/**
 * The cameras found by a LAN search; each device id once.
 */
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns false for a device id that is already listed, which keeps one row per id.
	 */
	public boolean AddCamera(String mac, String name, String did) {
		for (Map<String, Object> map : listItems) {
			if (did != null && did.equals(map.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_name", name);
		map.put("cameraid", did);
		// The MAC is kept in the row map but getView does not show it; callers reach it through
		// getItemContent.
		map.put("mac", mac);
		listItems.add(map);
		return true;
	}

	public Map<String, Object> getItemContent(int position) {
		// The bounds check makes getItem return null rather than throw for a bad position.
		if (position < 0 || position >= listItems.size()) {
			return null;
		}
		return listItems.get(position);
	}

	public void ClearAll() {
		listItems.clear();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.searchDevName);
			holder.did = (TextView) convertView.findViewById(R.id.searchDevID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are rebound on every call because the view may have been recycled from
		// another row.
		Map<String, Object> map = listItems.get(position);
		holder.name.setText((String) map.get("camera_name"));
		holder.did.setText((String) map.get("cameraid"));
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView did;
	}
}
