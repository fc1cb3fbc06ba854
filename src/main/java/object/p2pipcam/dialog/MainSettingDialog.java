/*
 * Builds the menu strings for one camera, shows them through a SettingListAdapter and sizes the
 * window to four fifths of the given width. The remote video entry exists only for status 2, so a
 * position means different things depending on status; that is why the row count is passed along
 * with it.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.SettingListAdapter;

/**
 * The menu of one camera row: setting, local pictures and videos, (remote video when online,
 * status 2) and the alarm log. A tap dismisses the dialog and reports the row and the row count.
 */
public class MainSettingDialog extends Dialog {

	public interface OnListener {
		void onItemClick(int itemposition, int count);
	}

	public View mRoot;
	private ListView listView;
	private List<String> items;
	private OnListener listener;

	public MainSettingDialog(Context context, int width, int height, int status) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainsettingdialog);
		mRoot = findViewById(R.id.root);
		listView = (ListView) findViewById(R.id.listview);

		items = new ArrayList<String>();
		items.add(context.getString(R.string.setting));
		items.add(context.getString(R.string.loca_picorvedio));
		// With status 2 the list has four rows and the alarm log is position 3; otherwise there
		// are three rows and the alarm log is position 2.
		if (status == 2) {
			items.add(context.getString(R.string.remote_video_title));
		}
		items.add(context.getString(R.string.alerm_log));
		listView.setAdapter(new SettingListAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog closes first and then the listener runs; with no listener set, a tap
				// only closes it.
				dismiss();
				if (listener != null) {
					listener.onItemClick(position, items.size());
				}
			}
		});

		// Example: width 720 gives a 576-pixel wide window whose height wraps the list.
		getWindow().setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnClickListener(OnListener listener) {
		this.listener = listener;
	}
}
