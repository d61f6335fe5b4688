/*
 * Opens a fixed radio site in a browser, preferring the stock browser activity and falling back to
 * any browser when it is not installed, then finishes so no screen of its own stays open.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class MySencondWebActivity extends Activity {
	private WebView myWebView;   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 
		String url = "http://www.kasida.radio.example";
		String packageName = "com.android.browser";     
		  
        Intent i = new Intent(Intent.ACTION_VIEW);     
        i.setData(Uri.parse(url));     
        i.setClassName(packageName, "com.android.browser.BrowserActivity");     
        // Without the stock browser, any browser opens the link.
        if (getPackageManager().resolveActivity(i, 0) == null) {
            i.setComponent(null);
        }
        // The browser is started in a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
        startActivity(i); 
        finish();
	}

}
