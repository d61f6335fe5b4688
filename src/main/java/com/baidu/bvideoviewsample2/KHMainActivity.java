package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;

public class KHMainActivity extends Activity {

	TVItem item1;
	TVItem item2;
	TVItem item3;
	ImageButton picbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.khmaintvlayout);
		
		// Only item1 is looked up; item2, item3 and picbutton stay null.
		item1=(TVItem)findViewById(R.id.TVItem1);
	}
	
	
}
