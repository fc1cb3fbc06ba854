/*
 * Lists alarm-log entries for one camera, read from the local database with the camera identity
 * passed in the launching intent. getDataFromOther copies the extras and calls initData, which
 * refills the adapter and deletes rows beyond the thirtieth. This runs from onCreate and again
 * from onNewIntent. Tapping any row opens PlayActivity with the stored camera extras.
 */
package object.vstc2.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.AlarmLogAdapter;
import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * 报警日志的列表显示界面
 * 
 */
public class AlarmLogActivity extends Activity implements View.OnClickListener {

	private TextView tvNoLog;

	private Button btnBack;

	private ListView listView;

	/**
	 * Camera identity copied from the launching intent; every row opens PlayActivity with these
	 * same values.
	 */
	private int cameraType;

	private int streamType;

	private String camName;

	private String did;

	private String pos;

	private DatabaseUtil dbUtil = null;

	private AlarmLogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		findView();
		setListener();
		// Created before getDataFromOther runs, because initData opens it.
		dbUtil = new DatabaseUtil(this);

		adapter = new AlarmLogAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent(AlarmLogActivity.this, PlayActivity.class);
				in.putExtra("stream_type", streamType);
				in.putExtra("camera_name", camName);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", cameraType);
				in.putExtra("position", pos);
				startActivity(in);
			}
		});
		// Fills the adapter through initData, so it must come after the adapter is created; the
		// visibility choice below depends on the resulting count.
		getDataFromOther();
		if (adapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			tvNoLog.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tvNoLog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 接收从其他类传来的数据
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		cameraType = intent.getIntExtra("camera_type", 0);
		streamType = intent.getIntExtra("stream_type", 0);
		did = intent.getStringExtra("cameraid");
		camName = intent.getStringExtra("camera_name");
		pos = intent.getStringExtra("position");
		Log.i("info", "AlarmLogActivity:---name:" + camName + "did:" + did
				+ "p2pMode:" + cameraType + "pos:" + pos + "!!!" + streamType);
		initData();
	}
	/**
	 * 本地数据查询并刷新到界面
	 */
	private void initData() {
		// Cleared first so that a repeat load from onNewIntent does not add to the old rows.
		adapter.clearAllAlarmLog();
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllAlarmLog(did);
		int count = 0;
		if (cursor != null) {
			// Keeps the first 30 rows in cursor order and deletes each later row from the database
			// by did and createtime; with 33 rows, 30 are shown and 3 are deleted.
			while (cursor.moveToNext()) {
				count++;
				/*判断报警日志记录数是否大于30条*/
				if (count <= 30) {
					String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					Log.d("tag", "createTime:" + createTime);
					AlarmLogBean alarmLogBean = new AlarmLogBean();
					// Only the exact stored text "Motion Alarm" is replaced with the localized
					// string; other content is shown as stored.
					if(content.equals("Motion Alarm")){
						content = (String) getText(R.string.motionalarm);
					}
					alarmLogBean.setContent(content);
					alarmLogBean.setCreatetime(createTime);
					alarmLogBean.setCamName(camName);
					adapter.addAlarmLog(alarmLogBean);
				} else {/*删除多余的报警日志，最多记录 30 条*/
					String createTime = cursor.getString(cursor
							.getColumnIndex("createtime"));
					dbUtil.delAlarmLog(did, createTime);
					Log.d("tag", "删除多余的报警日志："
							+ (count - 30));
				}
			}
			adapter.notifyDataSetChanged();
			cursor.close();
		}
		// Runs even when the query returned a null cursor.
		dbUtil.close();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	/**
	 * findviewbyId()方法的封装
	 */
	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView1);
		tvNoLog = (TextView) findViewById(R.id.no_log);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearLayout1);			 
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		layout.setBackgroundDrawable(drawable);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getDataFromOther read the new extras.
		setIntent(intent);
		getDataFromOther();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbUtil = null;
		adapter = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
