/*
 * Shows the TV main layout without a title bar and keeps a reference to its first TVItem view.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CoTVMainActivity extends Activity
{
      TVItem item1,item2,item3;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coranmaintvlayout);
        item1= ((TVItem) findViewById(R.id.TVItem1));
    }

}
