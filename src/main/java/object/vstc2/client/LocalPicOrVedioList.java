/*
 * Shows, in a plain text list, the file paths of one camera's stored pictures followed by its
 * videos. They are read from the database using the device id passed in the intent, and the back
 * button closes the screen.
 */
package object.vstc2.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import object.jszxsm.client.R;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * 本地图片或视频的列表
 */
public class LocalPicOrVedioList extends Activity {
	/** 屏幕宽高中较小的值 */
	private int wh;
	private ListView mListView;
	// 设备id号和设备名称
	private String strDID;
	private String cameraName;
	private List<String> groupList;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Smaller screen side; for example, 720 by 1280 gives 720.
		wh = width < height ? width : height;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.local_pic_vedio);
		// Looked up before initView, which attaches the click listener to it.
		back = (Button) findViewById(R.id.back);
		initView();
	}
	/**
	 * 获取从其他类传递来的数据
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		// 设备id号
		strDID = intent.getStringExtra("cameraid");
		// 设备名称
		cameraName = intent.getStringExtra("camera_name");
		Log.d("info", "strDID:" + strDID + " cameraName:" + cameraName);
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		
		mListView = (ListView) findViewById(R.id.loca_pic_vedio);
		// the files of the camera's local pictures and videos
		groupList = new ArrayList<String>();
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		// Pictures are queried first and videos second, so pictures come first in the list; each
		// cursor is drained and closed before the next one is read.
		for (Cursor cursor : new Cursor[] { dbUtil.queryAllPicture(strDID), dbUtil.queryAllVideo(strDID) }) {
			while (cursor.moveToNext()) {
				groupList.add(cursor.getString(cursor.getColumnIndex("filepath")));
			}
			cursor.close();
		}
		dbUtil.close();
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groupList));
		
		back.setOnClickListener(new View.OnClickListener(){
			// 返回上一个界面
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
}
