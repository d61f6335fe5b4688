/*
 * Opens NewUpdateActivity with a fixed web address as its intent data, then finishes, so this
 * activity does not remain on the back stack.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FiveMainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String url = "http://site-a.example/";//url can be modified
        Intent i = new Intent(this, NewUpdateActivity.class);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
    }
}
