/*
 * Forwards at once to NewUpdateActivity, with the catalog-b address as intent data, and finishes,
 * so it never shows a screen of its own.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SecondMainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String strurl = "http://catalog-b.example/";
		
		Intent intent = new Intent(this,NewUpdateActivity.class);
		intent.setData(Uri.parse(strurl));
		startActivity(intent);
		finish();
	}

}
