/*
 * Opens the channel list screen with the public channel's address as its data, then finishes
 * itself so it is not kept under the list.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The public channel, the same address the daily 01:00 task opens.
		String strurl = "http://public-updates.example/";

		Intent intent = new Intent(this, NewUpdateActivity.class);
		intent.setData(Uri.parse(strurl));
		startActivity(intent);
		finish();
	}

}
