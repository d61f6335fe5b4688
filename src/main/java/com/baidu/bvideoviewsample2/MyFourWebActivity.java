/*
 * Opens a fixed channel video page in a browser and closes itself at once. The intent names the
 * stock browser's activity, and the component is cleared so that any browser can handle the link
 * when that activity can't be resolved.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class MyFourWebActivity extends Activity {

	private WebView myWebView;   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = "https://www.youtube.com/user/ExampleChannel/videos";
		String packageName = "com.android.browser";     
		  
        Intent i = new Intent(Intent.ACTION_VIEW);     
        i.setData(Uri.parse(url));     
        // Names the stock browser activity by class.
        i.setClassName(packageName, "com.android.browser.BrowserActivity");     
        // Without the stock browser, any browser opens the link.
        if (getPackageManager().resolveActivity(i, 0) == null) {
            i.setComponent(null);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
        startActivity(i); 
        // Finishing right after the start leaves nothing of this activity behind the browser.
        finish();
		
	}

}
