/*
 * An empty screen: creating it only runs the base activity setup.
 */
package object.vstc2.client;

import android.app.Activity;
import android.os.Bundle;

public class PlayBackTFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
