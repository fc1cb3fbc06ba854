/*
 * A private SQLiteOpenHelper creates the five tables on first use. Every table has an
 * autoincrement _id, and rows are tied to a camera by its did text. Each method runs one insert,
 * update, delete or query on db, which open sets, so open must run first. Query methods hand back
 * a Cursor the caller has to close; write methods return the new row id or whether any row was
 * touched.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The local database "ipcam.db": saved cameras, alarm logs, pictures, videos and preset pictures.
 * Call open() before and close() after a group of calls.
 */
public class DatabaseUtil {

	private static final String TAG = "DatabaseUtil";
	private static final String DATABASE_NAME = "ipcam.db";
	/**
	 * Version passed to SQLiteOpenHelper; raising it makes existing installs call onUpgrade
	 * instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_ALARMLOG = "alarmlog";
	private static final String TABLE_PICTURE = "picture";
	private static final String TABLE_VIDEO = "video";
	private static final String TABLE_PRESENT = "present";

	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the database file is first created; IF NOT EXISTS lets a rerun skip tables
			// that are already there.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CAMERA
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT, user TEXT, pwd TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARMLOG
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, content TEXT, createtime TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PICTURE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PRESENT
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, position TEXT, filepath TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		this.context = context;
	}

	public DatabaseUtil open() {
		// The helper is built once and reused; getWritableDatabase creates the file and tables on
		// its first call.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			// Closing the helper also closes db, and a later open can reopen it because the helper
			// is kept.
			dbHelper.close();
		}
	}

	/* camera */

	public long createCamera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		// insert returns the new _id, or -1 if SQLite rejected the row.
		long id = db.insert(TABLE_CAMERA, null, values);
		Log.d(TAG, "createCamera did:" + did + " id:" + id);
		return id;
	}

	public boolean updateCamera(String oldDid, String name, String did,
			String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		// Rows are matched by the old id so an edit can also change did; the result is true when
		// at least one row was updated.
		return db.update(TABLE_CAMERA, values, "did=?",
				new String[] { oldDid }) > 0;
	}

	public boolean deleteCamera(String did) {
		// Deletes every row with that did and reports whether any existed.
		return db.delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	public Cursor fetchAllCameras() {
		// Ordered by _id, so cameras come back in the order they were saved.
		return db.query(TABLE_CAMERA, new String[] { "_id", "name", "did",
				"user", "pwd" }, null, null, null, null, "_id");
	}

	/* alarm log */

	public long insertAlarmLog(String did, String content, String createtime) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("createtime", createtime);
		// createtime is stored as the given text; the ordering in queryAllAlarmLog uses _id, not
		// this text.
		return db.insert(TABLE_ALARMLOG, null, values);
	}

	public Cursor queryAllAlarmLog(String did) {
		// Newest first: descending order on the autoincrement _id puts the latest insert at the
		// top.
		return db.query(TABLE_ALARMLOG, new String[] { "_id", "createtime",
				"content" }, "did=?", new String[] { did }, null, null,
				"_id DESC");
	}

	/**
	 * Returns true when a row was removed. Example: one camera has entries with ids 7 and 9 at the
	 * same time; the subquery picks 7 and only that row is deleted.
	 */
	public boolean delAlarmLog(String did, String createtime) {
		// one entry, the oldest of that time: a kept entry may share the second
		return db.delete(TABLE_ALARMLOG, "_id=(SELECT MIN(_id) FROM " + TABLE_ALARMLOG
				+ " WHERE did=? AND createtime=?)", new String[] { did, createtime }) > 0;
	}

	/* pictures and videos */

	public Cursor queryFirstpic(String did) {
		// Limit 1 with ascending _id returns the earliest picture saved for the camera, or an
		// empty cursor.
		return db.query(TABLE_PICTURE, new String[] { "_id", "did",
				"filepath" }, "did=?", new String[] { did }, null, null, "_id",
				"1");
	}

	public long addFirstpic(String did, String path) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", path);
		return db.insert(TABLE_PICTURE, null, values);
	}

	public Cursor queryAllPicture(String did) {
		return db.query(TABLE_PICTURE, new String[] { "_id", "did",
				"filepath" }, "did=?", new String[] { did }, null, null, "_id");
	}

	public Cursor queryAllVideo(String did) {
		return db.query(TABLE_VIDEO, new String[] { "_id", "did",
				"filepath" }, "did=?", new String[] { did }, null, null, "_id");
	}

	/* preset pictures */

	public long createPresent(String did, String position, String path) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("position", position);
		values.put("filepath", path);
		// Several rows can share a did and position; queryAllPresent returns all of them in
		// insertion order.
		return db.insert(TABLE_PRESENT, null, values);
	}

	public Cursor queryAllPresent(String did, String position) {
		return db.query(TABLE_PRESENT, new String[] { "_id", "filepath" },
				"did=? AND position=?", new String[] { did, position }, null,
				null, "_id");
	}

	public boolean deleteOnePresent(String did, String position) {
		// Removes every picture stored for that camera and preset position, not only one.
		return db.delete(TABLE_PRESENT, "did=? AND position=?", new String[] {
				did, position }) > 0;
	}
}
