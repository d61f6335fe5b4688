/*
 * Forwards straight to NewUpdateActivity, passing a fixed address as the intent data, and finishes
 * itself so pressing back skips this screen.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FourMainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String url = "http://site-b.example/";//url can be modified
        Intent i = new Intent(this, NewUpdateActivity.class);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
        
    }

}
