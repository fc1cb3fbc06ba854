/*
 * Adapter for a list of named rows, one per entry of PlayActivity.namearray, each showing a saved
 * snapshot for the camera identified by strDID. A row's image is found by looking up a file path
 * in DatabaseUtil, loading that file from external storage, and caching the drawable in one of
 * five static lists (rows 0 to 4), always at index listposotion. add and updater write a new JPEG
 * under present/photo<position>, record its path in the database, and put the drawable into the
 * matching list at listposotion. Touching a row's set button calls PlayActivity.show, and tapping
 * its image or name calls showgetImage.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.utils.DatabaseUtil;
import object.vstc2.client.PlayActivity;

public class PresentAdapter extends BaseAdapter {

	private PlayActivity playactivity;
	private Context context;
	public ArrayList<String> listpath;
	/**
	 * The five lists are static, so they are shared by every instance of this adapter. Each list
	 * caches snapshots for one row position (list for row 0, list1 for row 1, and so on). Each
	 * entry is a map whose "camera_snapshot" key holds a Drawable.
	 */
	public static ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list4 = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch holder reassigned on every getView call; it only stays valid for the row being bound
	 * at that moment.
	 */
	public ViewHolder holder = null;
	private String strDID;
	private DatabaseUtil dbUtil;
	/**
	 * Absolute path of the last file addsdcard wrote; add reads it back right after writing.
	 */
	private String path;
	private int pos;
	private String[] getarray;
	/**
	 * Index within each static list where this adapter keeps its snapshot. Every read and write of
	 * a list targets this index, and lower indices only hold placeholders.
	 */
	public final int listposotion;

	/**
	 * Clearing the shared static lists drops any snapshots cached by an earlier adapter, so
	 * getView rebuilds the cache from the database as rows are bound.
	 */
	public PresentAdapter(Context context, PlayActivity play, String strDID,
			int listposoiton) {

		this.context = context;
		this.strDID = strDID;
		this.playactivity = play;
		this.listposotion = listposoiton;
		// Only the array reference is stored, so reassigning PlayActivity.namearray later does not
		// change this adapter's row count or names.
		getarray = PlayActivity.namearray;
		this.listpath = new ArrayList<String>();
		dbUtil = new DatabaseUtil(context);
		list.clear();
		list1.clear();
		list2.clear();
		list3.clear();
		list4.clear();

	}

	/**
	 * Row count is fixed by the names array, but only rows 0 to 4 have snapshot handling in
	 * getView; any further rows get just their name and listeners.
	 */
	@Override
	public int getCount() {
		return getarray.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The whole bind runs under the adapter's lock, and the helper methods it calls take the same
	 * lock again; Java intrinsic locks are reentrant, so this nesting does not block.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.persentadapter_list_cell, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.presentadapter_img);
				holder.setpresent = (ImageButton) convertView
						.findViewById(R.id.presentadapter_set);
				holder.getpresent = (TextView) convertView
						.findViewById(R.id.presentadapter_get);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/* 预置点名 */
			 holder.getpresent.setText(getarray[position]);
			 String path;

			/* 为各自生命的集合加处数据 */
			if (position == 0) {
				// Looks up the stored file path for this camera and row; null means nothing has
				// been saved and only the default image can be shown.
				path = getpath(position);
				if (path != null) {
					// addsdcard names files strDID followed by the position digit, so dropping the
					// last character and taking the 15 before it yields the id when strDID is 15
					// characters long. A saved file is used only when this matches.
					String mess = path.substring(path.length() - 16,
							path.length() - 1);
					if (mess.equals(strDID)) {
						Drawable d = getsdcard(path);
						if (d != null) {
							Map<String, Object> camerainfo = new HashMap<String, Object>();
							camerainfo.put("camera_snapshot", d);
							list.add(camerainfo);
							// Pads the list so index listposotion exists. Example with
							// listposotion 2 and an empty list: the add makes size 1, the loop
							// adds two placeholders (size 3) and sets indices 0 and 1 to them, and
							// the following set puts the loaded snapshot at index 2.
							if (list.size() <= listposotion) {
								for (int i = 0; i < listposotion; i++) {
									Map<String, Object> camerainfo1 = new HashMap<String, Object>();
									camerainfo1.put("camera_snapshot",
											PlayActivity.d);
									list.add(camerainfo1);
									list.set(i, camerainfo1);

								}
							}
							// The slot at listposotion always receives the freshly loaded
							// drawable, replacing what was there before.
							list.set(listposotion, camerainfo);
						}
					}
				}

				// Falls back to the vidicon resource when the list has no entry at listposotion,
				// or when that entry's drawable is null, for example because decoding the file
				// failed.
				if (list.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else if (list.size() <= listposotion) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					Drawable snap = (Drawable) list.get(listposotion).get(
							"camera_snapshot");

					if (snap != null) {
						holder.img.setBackgroundDrawable(snap);
					} else {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
				}
			} else if (position == 1) {
				// Same load, cache and display steps as row 0, but using list1.
				path = getpath(position);
				if (path != null) {
					String mess = path.substring(path.length() - 16,
							path.length() - 1);
					System.out.println(mess + ">>>>>>>>>>>>>>>>>>>>>>>");
					if (mess.equals(strDID)) {
						Drawable d = getsdcard(path);
						if (d != null) {
							Map<String, Object> camerainfo = new HashMap<String, Object>();
							camerainfo.put("camera_snapshot", d);
							list1.add(camerainfo);
							if (list1.size() <= listposotion) {
								for (int i = 0; i < listposotion; i++) {
									Map<String, Object> camerainfo1 = new HashMap<String, Object>();
									camerainfo1.put("camera_snapshot",
											PlayActivity.d);
									list1.add(camerainfo1);
									list1.set(i, camerainfo1);

								}
							}
							list1.set(listposotion, camerainfo);

						}
					}
				}

				if (list1.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else if (list1.size() <= listposotion) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					Drawable snap = (Drawable) list1.get(listposotion).get(
							"camera_snapshot");
					if (snap != null) {
						holder.img.setBackgroundDrawable(snap);
					} else {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
				}
			} else if (position == 2) {

				// Same steps as row 0, using list2.
				path = getpath(position);
				if (path != null) {
					String mess = path.substring(path.length() - 16,
							path.length() - 1);
					System.out.println(mess + ">>>>>>>>>>>>>>>>>>>>>>>");
					if (mess.equals(strDID)) {
						Drawable d = getsdcard(path);
						if (d != null) {
							Map<String, Object> camerainfo = new HashMap<String, Object>();
							camerainfo.put("camera_snapshot", d);
							list2.add(camerainfo);
							if (list2.size() <= listposotion) {
								for (int i = 0; i < listposotion; i++) {
									Map<String, Object> camerainfo1 = new HashMap<String, Object>();
									camerainfo1.put("camera_snapshot",
											PlayActivity.d);
									list2.add(camerainfo1);
									list2.set(i, camerainfo1);

								}
							}
							list2.set(listposotion, camerainfo);
						}
					}
				}

				if (list2.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else if (list2.size() <= listposotion) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					Drawable snap = (Drawable) list2.get(listposotion).get(
							"camera_snapshot");
					if (snap != null) {
						holder.img.setBackgroundDrawable(snap);
					} else {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
				}
			} else if (position == 3) {

				// Same steps as row 0, using list3.
				path = getpath(position);
				if (path != null) {
					String mess = path.substring(path.length() - 16,
							path.length() - 1);
					System.out.println(mess + ">>>>>>>>>>>>>>>>>>>>>>>");
					if (mess.equals(strDID)) {
						Drawable d = getsdcard(path);
						if (d != null) {
							Map<String, Object> camerainfo = new HashMap<String, Object>();
							camerainfo.put("camera_snapshot", d);
							list3.add(camerainfo);
							if (list3.size() <= listposotion) {
								for (int i = 0; i < listposotion; i++) {
									Map<String, Object> camerainfo1 = new HashMap<String, Object>();
									camerainfo1.put("camera_snapshot",
											PlayActivity.d);
									list3.add(camerainfo1);
									list3.set(i, camerainfo1);

								}
							}
							list3.set(listposotion, camerainfo);
						}
					}
				}

				if (list3.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else if (list3.size() <= listposotion) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					Drawable snap = (Drawable) list3.get(listposotion).get(
							"camera_snapshot");
					if (snap != null) {
						holder.img.setBackgroundDrawable(snap);
					} else {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
				}
			} else if (position == 4) {

				// Same steps as row 0, using list4.
				path = getpath(position);
				System.out.println(path+"!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>");

				if (path != null) {
					String mess = path.substring(path.length() - 16,
							path.length() - 1);
					System.out.println(mess + ">>>>>>>>>>>>>>>>>>>>>>>");
					if (mess.equals(strDID)) {
						Drawable d = getsdcard(path);
						if (d != null) {
							Map<String, Object> camerainfo = new HashMap<String, Object>();
							camerainfo.put("camera_snapshot", d);
							list4.add(camerainfo);
							if (list4.size() <= listposotion) {
								for (int i = 0; i < listposotion; i++) {
									Map<String, Object> camerainfo1 = new HashMap<String, Object>();
									camerainfo1.put("camera_snapshot",
											PlayActivity.d);
									list4.add(camerainfo1);
									list4.set(i, camerainfo1);

								}
							}
							list4.set(listposotion, camerainfo);
						}
					}
				}

				if (list4.size() == 0) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else if (list4.size() <= listposotion) {
					holder.img.setBackgroundResource(R.drawable.vidicon);
				} else {
					Drawable snap = (Drawable) list4.get(listposotion).get(
							"camera_snapshot");
					if (snap != null) {
						holder.img.setBackgroundDrawable(snap);
					} else {
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
				}
			}

			// Listeners are created fresh on each bind so that a recycled view carries the
			// position of the row it currently shows.
			PresentOnTouchListener ol = new PresentOnTouchListener(position);
			holder.setpresent.setOnTouchListener(ol);
			MyClickListener ml = new MyClickListener(position);
			holder.img.setOnClickListener(ml);
			holder.getpresent.setOnClickListener(ml);

			return convertView;
		}
	}

	/**
	 * Caches the three child views of a row cell so that recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		ImageView img;
		ImageButton setpresent;
		TextView getpresent;
	}

	/**
	 * Reacts to the set button at the moment it is pressed, rather than when it is released.
	 */
	public class PresentOnTouchListener implements View.OnTouchListener {
		private int position;
		public ImageButton img;

		public PresentOnTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			img = (ImageButton) v;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// PlayActivity.show receives the row position, not the listposotion slot.
				playactivity.show(position);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// press and click handling.
			return false;
		}
	}

	/**
	 * Saves presentpicture for the given row and caches it at listposotion in that row's list.
	 * Positions outside 0 to 4 do nothing, and the method returns true in every case.
	 */
	public boolean add(int position, Drawable presentpicture) {

		synchronized (this) {
			/* 分区域存储。 */
			if (position == 0) {
				// With slot 0 there is no padding to do; the add guarantees index 0 exists, and
				// the set then places the new entry there.
				if (listposotion == 0) {

					addsdcard(position, presentpicture);
					// The path field was just set by addsdcard, so this reads back the JPEG that
					// was just written. The cache therefore holds the decoded file, not the
					// drawable passed in.
					Drawable d = getsdcard(path);
					Map<String, Object> camerainfo2 = new HashMap<String, Object>();
					camerainfo2.put("camera_snapshot", d);
					list.add(camerainfo2);
					list.set(listposotion, camerainfo2);

				} else if (listposotion > 0) {
					// Empty list with listposotion 3: the loop adds three placeholders (indices 0
					// to 2), then the add makes index 3, and the set writes the snapshot there.
					if (list.size() == 0) {
						for (int i = 0; i < listposotion; i++) {
							Map<String, Object> camerainfo2 = new HashMap<String, Object>();
							camerainfo2.put("camera_snapshot", PlayActivity.d);
							list.add(camerainfo2);
							list.set(i, camerainfo2);
						}
						addsdcard(position, presentpicture);
						Drawable d = getsdcard(path);
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list.add(camerainfo2);
						list.set(listposotion, camerainfo2);

					} else if (list.size() > 0) {
						// For a non-empty list, only slots that test as empty are replaced with
						// the PlayActivity.d placeholder; slots that already hold a map are kept.
						// Reading index i requires the list to already reach listposotion.
						for (int i = 0; i < listposotion; i++) {
							if (list.get(i).equals("") || list.get(i) == null) {
								Map<String, Object> camerainfo2 = new HashMap<String, Object>();
								camerainfo2.put("camera_snapshot",
										PlayActivity.d);
								list.add(camerainfo2);
								list.set(i, camerainfo2);
							}
						}
						addsdcard(position, presentpicture);
						Drawable d = getsdcard(path);
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list.add(camerainfo2);
						list.set(listposotion, camerainfo2);
					}
				}

			} else if (position == 1) {

				if (listposotion == 0) {

					addsdcard(position, presentpicture);
					Drawable d = getsdcard(path);
					Map<String, Object> camerainfo2 = new HashMap<String, Object>();
					camerainfo2.put("camera_snapshot", d);
					list1.add(camerainfo2);
					list1.set(listposotion, camerainfo2);

				} else if (listposotion > 0) {
					if (list1.size() == 0) {
						for (int i = 0; i < listposotion; i++) {
							Map<String, Object> camerainfo2 = new HashMap<String, Object>();
							camerainfo2.put("camera_snapshot", PlayActivity.d);
							list1.add(camerainfo2);
							list1.set(i, camerainfo2);
						}

						addsdcard(position, presentpicture);
						// For rows 1 to 4 the file is located through the database row that
						// addsdcard just created, rather than through the path field. If
						// compression failed and no row was written, getpath may return null or an
						// older path.
						Drawable d = getsdcard(getpath(position));

						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list1.add(camerainfo2);
						list1.set(listposotion, camerainfo2);

					} else if (list1.size() > 0) {
						for (int i = 0; i < listposotion; i++) {
							if (list1.get(i).equals("") || list1.get(i) == null) {
								Map<String, Object> camerainfo2 = new HashMap<String, Object>();
								camerainfo2.put("camera_snapshot",
										PlayActivity.d);
								list1.add(camerainfo2);
								list1.set(i, camerainfo2);
							}
						}
						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list1.add(camerainfo2);
						list1.set(listposotion, camerainfo2);

					}
				}

			} else if (position == 2) {
				if (listposotion == 0) {

					addsdcard(position, presentpicture);
					Drawable d = getsdcard(path);
					Map<String, Object> camerainfo2 = new HashMap<String, Object>();
					camerainfo2.put("camera_snapshot", d);
					list2.add(camerainfo2);
					list2.set(listposotion, camerainfo2);

				} else if (listposotion > 0) {
					if (list2.size() == 0) {
						for (int i = 0; i < listposotion; i++) {
							Map<String, Object> camerainfo2 = new HashMap<String, Object>();
							camerainfo2.put("camera_snapshot", PlayActivity.d);
							list2.add(camerainfo2);
							list2.set(i, camerainfo2);
						}

						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list2.add(camerainfo2);
						list2.set(listposotion, camerainfo2);

					} else if (list2.size() > 0) {
						for (int i = 0; i < listposotion; i++) {
							if (list2.get(i).equals("") || list2.get(i) == null) {
								Map<String, Object> camerainfo2 = new HashMap<String, Object>();
								camerainfo2.put("camera_snapshot",
										PlayActivity.d);
								list2.add(camerainfo2);
								list2.set(i, camerainfo2);
							}
						}
						addsdcard(position, presentpicture);

						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list2.add(camerainfo2);
						list2.set(listposotion, camerainfo2);

					}
				}

			} else if (position == 3) {
				if (listposotion == 0) {

					addsdcard(position, presentpicture);
					Drawable d = getsdcard(path);
					Map<String, Object> camerainfo2 = new HashMap<String, Object>();
					camerainfo2.put("camera_snapshot", d);
					list3.add(camerainfo2);
					list3.set(listposotion, camerainfo2);

				} else if (listposotion > 0) {
					if (list3.size() == 0) {
						for (int i = 0; i < listposotion; i++) {
							Map<String, Object> camerainfo2 = new HashMap<String, Object>();
							camerainfo2.put("camera_snapshot", PlayActivity.d);
							list3.add(camerainfo2);
							list3.set(i, camerainfo2);
						}

						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list3.add(camerainfo2);
						list3.set(listposotion, camerainfo2);

					} else if (list3.size() > 0) {
						for (int i = 0; i < listposotion; i++) {
							if (list3.get(i).equals("") || list3.get(i) == null) {
								Map<String, Object> camerainfo2 = new HashMap<String, Object>();
								camerainfo2.put("camera_snapshot",
										PlayActivity.d);
								list3.add(camerainfo2);
								list3.set(i, camerainfo2);
							}
						}
						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list3.add(camerainfo2);
						list3.set(listposotion, camerainfo2);

					}
				}

			} else if (position == 4) {
				if (listposotion == 0) {

					addsdcard(position, presentpicture);
					Drawable d = getsdcard(path);
					Map<String, Object> camerainfo2 = new HashMap<String, Object>();
					camerainfo2.put("camera_snapshot", d);
					list4.add(camerainfo2);
					list4.set(listposotion, camerainfo2);

				} else if (listposotion > 0) {
					if (list4.size() == 0) {
						for (int i = 0; i < listposotion; i++) {
							Map<String, Object> camerainfo2 = new HashMap<String, Object>();
							camerainfo2.put("camera_snapshot", PlayActivity.d);
							list4.add(camerainfo2);
							list4.set(i, camerainfo2);
						}

						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list4.add(camerainfo2);
						list4.set(listposotion, camerainfo2);

					} else if (list4.size() > 0) {
						for (int i = 0; i < listposotion; i++) {
							if (list4.get(i).equals("") || list4.get(i) == null) {
								Map<String, Object> camerainfo2 = new HashMap<String, Object>();
								camerainfo2.put("camera_snapshot",
										PlayActivity.d);
								list4.add(camerainfo2);
								list4.set(i, camerainfo2);
							}
						}
						addsdcard(position, presentpicture);
						Drawable d = getsdcard(getpath(position));
						Map<String, Object> camerainfo2 = new HashMap<String, Object>();
						camerainfo2.put("camera_snapshot", d);
						list4.add(camerainfo2);
						list4.set(listposotion, camerainfo2);

					}
				}
			}
		}
		return true;
	}

	/**
	 * Replaces the cached snapshot at listposotion for this row, rewrites the file and its
	 * database record, and refreshes the list. It requires an entry at listposotion, which add or
	 * getView must have created first; otherwise list.get throws.
	 */
	public boolean updater(int position, Drawable presentpicture) {
		synchronized (this) {
			pos = position;
			if (position == 0) {
				// The existing map is reused: it is taken out, given the new drawable, and put
				// back at the same index, so the list size is unchanged.
				Map<String, Object> camerainfo1 = list.get(listposotion);
				if (list.get(listposotion) != null) {
					list.remove(listposotion);
					// The old database record for this camera and row is deleted before addsdcard
					// records the new path, so getpath afterwards finds the new file.
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, presentpicture);
				// Unlike add, the drawable passed in is cached directly instead of being read back
				// from the JPEG.
				camerainfo1.put("camera_snapshot", presentpicture);
				list.add(listposotion, camerainfo1);
			} else if (position == 1) {
				Map<String, Object> camerainfo1 = list1.get(listposotion);
				if (list1.get(listposotion) != null) {
					list1.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}
				addsdcard(position, presentpicture);
				camerainfo1.put("camera_snapshot", presentpicture);
				list1.add(listposotion, camerainfo1);
			} else if (position == 2) {
				Map<String, Object> camerainfo1 = list2.get(listposotion);
				if (list2.get(listposotion) != null) {
					list2.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}

				addsdcard(position, presentpicture);
				camerainfo1.put("camera_snapshot", presentpicture);
				list2.add(listposotion, camerainfo1);
			} else if (position == 3) {
				Map<String, Object> camerainfo1 = list3.get(listposotion);
				if (list3.get(listposotion) != null) {
					list3.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}

				addsdcard(position, presentpicture);
				camerainfo1.put("camera_snapshot", presentpicture);
				list3.add(listposotion, camerainfo1);
			} else if (position == 4) {
				Map<String, Object> camerainfo1 = list4.get(listposotion);
				if (list4.get(listposotion) != null) {
					list4.remove(listposotion);
					dbUtil.open();
					dbUtil.deleteOnePresent(strDID, position + "");
					dbUtil.close();
				}

				addsdcard(position, presentpicture);
				camerainfo1.put("camera_snapshot", presentpicture);
				list4.add(listposotion, camerainfo1);
			}
			// Triggers getView for visible rows; these rows then reload from the database path and
			// overwrite the slot at listposotion again.
			this.notifyDataSetChanged();
		}
		// Always returns false, whatever the outcome.
		return false;

	}

	/**
	 * Writes pic as a JPEG to external storage and, only if compression succeeds, records the path
	 * in the database. I/O errors are printed and swallowed, but the path field is still updated.
	 */
	private void addsdcard(int position, Drawable pic) {
		synchronized (this) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"present/photo" + position);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Example for row 2: the file is present/photo2/<strDID>2 on external storage. Each
			// save for the same camera and row overwrites the same file.
			File file = new File(dir, strDID + position);
			path = file.getAbsolutePath();
			System.out.println("addsdcard......................" + path);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				// pic must be a BitmapDrawable; any other Drawable type throws ClassCastException
				// here, and that exception is not caught below.
				BitmapDrawable bd = (BitmapDrawable) pic;
				Bitmap bitmap = bd.getBitmap();
				// Quality 10 on the 0 to 100 JPEG scale, which keeps the stored files small at a
				// heavy loss of detail.
				boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 10,
						fos);
				if (b) {
					fos.flush();
					dbUtil.open();
					dbUtil.createPresent(strDID, position + "", path);
					dbUtil.close();
				}
				fos.close();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when path is null or the file does not exist. Otherwise it returns whatever
	 * Drawable.createFromPath decodes from the file.
	 */
	private Drawable getsdcard(String path) {
		synchronized (this) {
			Drawable d = null;
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					d = Drawable.createFromPath(path);
				}
			}
			return d;
		}
	}

	/**
	 * Opens and closes the database on each call, so it can be called at any time without prior
	 * setup.
	 */
	private String getpath(int position) {
		synchronized (this) {
			dbUtil.open();
			Cursor cursor = dbUtil.queryAllPresent(strDID, position + "");
			String path = null;
			// If several rows match, the loop keeps the filepath of the last one. If none match,
			// it returns null.
			while (cursor.moveToNext()) {
				path = cursor.getString(cursor.getColumnIndex("filepath"));
			}
			cursor.close();
			dbUtil.close();
			return path;
		}

	}

	/**
	 * Handles taps on the row image and on the row name; both open showgetImage for this row.
	 */
	public class MyClickListener implements View.OnClickListener {

		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			System.out.println(v.getId());
			// Dispatches on view id because the same listener instance is attached to both the
			// image and the text view.
			switch (v.getId()) {
			case R.id.presentadapter_img:
				playactivity.showgetImage(position);
				break;
			case R.id.presentadapter_get:
				playactivity.showgetImage(position);
				break;

			}
		}

	}

	/**
	 * Saves the picture and wraps a freshly loaded drawable in a snapshot map.
	 */
	private Map<String, Object> getMap(int position, Drawable presentpicture,
			String path) {
		addsdcard(position, presentpicture);
		// Loads from the path argument, not from the path addsdcard just set, so the map holds
		// whatever image is at the caller's path.
		Drawable presentpicture1 = getsdcard(path);
		Map<String, Object> camerainfo2 = new HashMap<String, Object>();
		camerainfo2.put("camera_snapshot", presentpicture1);
		return camerainfo2;
	}

}
