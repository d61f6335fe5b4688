/*
 * Shows the radiosmaintvlayout screen without a title bar and keeps a reference to its TVItem1
 * view.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class RATVMainActivity extends Activity{

	TVItem item1;
	TVItem item2;
	TVItem item3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radiosmaintvlayout);
		
		item1 = (TVItem) findViewById(R.id.TVItem1);
	}

}
