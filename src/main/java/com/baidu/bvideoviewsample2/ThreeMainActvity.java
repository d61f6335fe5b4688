/*
 * Launches NewUpdateActivity with a fixed web address as its intent data, then finishes itself so
 * it does not stay on the back stack.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ThreeMainActvity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String SRC="http://site-two.example/";
		Intent intent = new Intent(ThreeMainActvity.this,NewUpdateActivity.class);
	    
	    intent.setData(Uri.parse(SRC));
	    startActivity(intent);
	    finish();
	}
}
