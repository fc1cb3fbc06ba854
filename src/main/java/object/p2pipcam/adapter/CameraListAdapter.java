/*
 * Keeps the main screen's cameras as one HashMap per row in listItems, found by device id through
 * find, and renders each with a snapshot, name, id, status text and a settings button. Mutators
 * look a row up by id, change it and return false when the id is unknown or, for most of them,
 * when nothing would change, so callers can skip a redraw. The static statuslist holds the same
 * map objects that are online; the mutators that change status or remove a row keep it in step,
 * and the constructor empties it. Most methods that touch the rows are synchronized on the
 * adapter.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.vstc2.client.IpcamClientActivity;

/**
 * The main screen's camera list. Each row is a map with the keys cameraid, camera_name,
 * camera_user, camera_pwd, pppp_status (Integer), camera_type (Integer) and, once one arrived,
 * camera_snapshot (Drawable).
 */
public class CameraListAdapter extends BaseAdapter {

	private static final String TAG = "CameraListAdapter";

	/** The maps of the rows whose status is 2 (online). */
	public static ArrayList<Map<String, Object>> statuslist = new ArrayList<Map<String, Object>>();

	/**
	 * Display order is insertion order; AddCamera refuses a device id that is already listed.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	private Context context;
	private IpcamClientActivity activity;
	private LayoutInflater inflater;

	public CameraListAdapter(Context context, IpcamClientActivity activity) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		// Clearing the shared static list means a new adapter starts with no camera counted
		// online, even if an earlier adapter had some.
		statuslist.clear();
	}

	/** The string id shown for a connection status (see the status codes). */
	public static int getStatusText(int status) {
		// Maps the status codes 0 to 8 to string resources; anything else, including the -1 that
		// AddCamera stores before any report, shows as unknown. PictureActivityAdapter reuses this
		// mapping.
		switch (status) {
		case 0:
			return R.string.pppp_status_connecting;
		case 1:
			return R.string.pppp_status_initialing;
		case 2:
			return R.string.pppp_status_online;
		case 3:
			return R.string.pppp_status_connect_failed;
		case 4:
			return R.string.pppp_status_disconnect;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 6:
			return R.string.device_not_on_line;
		case 7:
			return R.string.pppp_status_connect_timeout;
		case 8:
			return R.string.pppp_status_wrongpwd;
		default:
			return R.string.pppp_status_unknown;
		}
	}

	/**
	 * Linear scan on the cameraid key; a null did never matches, so callers get null for it just
	 * as for an unknown id.
	 */
	private Map<String, Object> find(String did) {
		for (Map<String, Object> map : listItems) {
			if (did != null && did.equals(map.get("cameraid"))) {
				return map;
			}
		}
		return null;
	}

	public synchronized boolean AddCamera(String name, String did, String user,
			String pwd) {
		// Duplicate ids are refused rather than replaced, so find's first match is the only match
		// for ids added here.
		if (find(did) != null) {
			Log.d(TAG, "AddCamera: already listed " + did);
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cameraid", did);
		map.put("camera_name", name);
		map.put("camera_user", user);
		map.put("camera_pwd", pwd);
		// -1 means no status reported yet, which getStatusText shows as unknown; camera_type
		// starts at 0.
		map.put("pppp_status", -1);
		map.put("camera_type", 0);
		listItems.add(map);
		return true;
	}

	public synchronized boolean UpdateCamera(String oldDid, String name,
			String did, String user, String pwd) {
		Map<String, Object> map = find(oldDid);
		if (map == null) {
			return false;
		}
		// Nothing is written when all four values equal the stored ones (eq treats two nulls as
		// equal), so a save without edits returns false. Example: changing only the password from
		// a to b makes changed true but keeps the id, so status, type and snapshot stay.
		boolean changed = !eq(name, map.get("camera_name"))
				|| !eq(did, map.get("cameraid"))
				|| !eq(user, map.get("camera_user"))
				|| !eq(pwd, map.get("camera_pwd"));
		if (!changed) {
			return false;
		}
		if (!eq(did, oldDid)) {
			// another camera: forget the old one's state
			map.put("pppp_status", -1);
			map.put("camera_type", 0);
			map.remove("camera_snapshot");
			// Removing the map from statuslist keeps that list to online rows now that the status
			// is back to -1.
			statuslist.remove(map);
		}
		map.put("camera_name", name);
		map.put("cameraid", did);
		map.put("camera_user", user);
		map.put("camera_pwd", pwd);
		return true;
	}

	/**
	 * Null-aware equality: eq(null, null) is true, eq(null, "x") is false.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public synchronized boolean delCamera(String did) {
		Map<String, Object> map = find(did);
		if (map == null) {
			return false;
		}
		// The row also leaves statuslist, so the online list never keeps a deleted camera.
		listItems.remove(map);
		statuslist.remove(map);
		return true;
	}

	public synchronized boolean UpdataCameraStatus(String did, int status) {
		Map<String, Object> map = find(did);
		// The cast relies on pppp_status always holding an Integer, which AddCamera sets; an
		// unchanged status returns false so the caller can skip a redraw.
		if (map == null || ((Integer) map.get("pppp_status")) == status) {
			return false;
		}
		map.put("pppp_status", status);
		// Only status 2 counts as online. For example, 2 adds the map once (contains stops
		// duplicates), and a later 4 removes it again.
		if (status == 2) {
			if (!statuslist.contains(map)) {
				statuslist.add(map);
			}
		} else {
			statuslist.remove(map);
		}
		return true;
	}

	public synchronized boolean UpdataCameraType(String did, int type) {
		Map<String, Object> map = find(did);
		if (map == null || ((Integer) map.get("camera_type")) == type) {
			return false;
		}
		map.put("camera_type", type);
		return true;
	}

	public synchronized boolean UpdateCameraImage(String did, Drawable drawable) {
		Map<String, Object> map = find(did);
		if (map == null) {
			return false;
		}
		// No equality check here, so any snapshot for a known id returns true; getView then shows
		// it instead of the default icon.
		map.put("camera_snapshot", drawable);
		return true;
	}

	public synchronized Map<String, Object> getItemContent(int position) {
		// Out-of-range positions give null instead of throwing, and getItem and getItemCamera pass
		// that null on.
		if (position < 0 || position >= listItems.size()) {
			return null;
		}
		return listItems.get(position);
	}

	public Map<String, Object> getItemCamera(int position) {
		return getItemContent(position);
	}

	public synchronized CameraParamsBean getCameraParams(String did) {
		Map<String, Object> map = find(did);
		return map == null ? null : toBean(map);
	}

	/**
	 * Builds new beans from the rows, so changing a returned bean's status does not touch the
	 * adapter's maps.
	 */
	public synchronized ArrayList<CameraParamsBean> getListItems() {
		ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
		for (Map<String, Object> map : listItems) {
			list.add(toBean(map));
		}
		return list;
	}

	/**
	 * The Integer status is unboxed into the bean's int field.
	 */
	private CameraParamsBean toBean(Map<String, Object> map) {
		return new CameraParamsBean((String) map.get("cameraid"),
				(String) map.get("camera_name"),
				(String) map.get("camera_user"),
				(String) map.get("camera_pwd"),
				(Integer) map.get("pppp_status"));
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
	public synchronized View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.camera_list_item, null);
			holder = new ViewHolder();
			holder.imgSnapshot = (ImageView) convertView
					.findViewById(R.id.imgSnapshot);
			holder.devName = (TextView) convertView
					.findViewById(R.id.cameraDevName);
			holder.devID = (TextView) convertView.findViewById(R.id.cameraDevID);
			holder.devStatus = (TextView) convertView
					.findViewById(R.id.textPPPPStatus);
			holder.imgBtnSetting = (ImageButton) convertView
					.findViewById(R.id.imgBtnPPPPSetting);
			// keep the row itself clickable
			holder.imgBtnSetting.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled view still carries the previous
		// row's snapshot and text.
		Map<String, Object> map = listItems.get(position);
		Drawable snapshot = (Drawable) map.get("camera_snapshot");
		if (snapshot != null) {
			holder.imgSnapshot.setImageDrawable(snapshot);
		} else {
			// Without a snapshot the default vidicon image is set, or a recycled row would keep
			// another camera's picture.
			holder.imgSnapshot.setImageResource(R.drawable.vidicon);
		}
		holder.devName.setText((String) map.get("camera_name"));
		holder.devID.setText((String) map.get("cameraid"));
		holder.devStatus.setText(getStatusText((Integer) map
				.get("pppp_status")));
		// A new listener is set on each bind so it captures this row's position, and the button
		// opens the settings popup for the row shown now, not the row the view was first built
		// for.
		holder.imgBtnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showSettingPopWindow(position);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgSnapshot;
		TextView devName;
		TextView devID;
		TextView devStatus;
		ImageButton imgBtnSetting;
	}
}
