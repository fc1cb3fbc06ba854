/*
 * Shows a long toast with the camera name and alarm text for com.intent.ALARM broadcasts and
 * ignores other actions.
 */
package object.vstc2.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmInfoBroadCastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.intent.ALARM")) {
			String camName = intent.getStringExtra("camera_name");
			String content = intent.getStringExtra("content");
			String info  = camName + "        " + content;
			Toast.makeText(context, info, Toast.LENGTH_LONG).show();
		}

	}

}
