/*
 * Activity that shows the maintvlayout screen without a title bar and keeps its first TVItem in
 * item1.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class TVMainActivity extends Activity {
	TVItem  item1,item2,item3 ; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // The title feature is requested before setContentView, because window features must be
        // set before content is added.
        setContentView(R.layout.maintvlayout);
        item1 = (TVItem) findViewById(R.id.TVItem1);
    }
}
