/*
 * Shows a caller-supplied list of strings, one TextView row each, read straight from that list.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import object.jszxsm.client.R;

/**
 * A list of plain text rows (setting items).
 */
public class SettingListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the string at that position; an out-of-range position throws, as List.get does.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's single TextView serves as the tag itself, so no holder class is needed; a
		// recycled row only gets new text.
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_list_item, null);
			name = (TextView) convertView.findViewById(R.id.settingName);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(items.get(position));
		return convertView;
	}
}
