/*
 * Starts the stub web and FTP servers on ports 80 and 21 and picks the first intent. It then
 * repeats for up to ten screens: start the activity through Host, let it run for the wait time,
 * print its visible texts, list rows and any toast, save a screenshot, and follow
 * Host.nextActivity. The walk ends when there is no next intent, when one points outside the app's
 * package, or after the tenth screen.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubFtpServer;
import stubs.StubWebServer;

/**
 * The start, not a test: serves stubs/sample, launches the launcher activity (or -Dstart=Name),
 * follows the screens it opens and prints each one, with a screenshot under target/start/.
 * Run: mvn test -Dtest=AppStart [-Dstart=NewTVMainActivity] [-Dwait=6000]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubWebServer.start(new File("stubs/sample"), 80);
        StubFtpServer.start(new File("stubs/sample/ftp.example"), 21);
        Host.prepare();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String first = System.getProperty("start");
        // Without -Dstart the launcher intent is used; -Dstart=NewTVMainActivity names that class
        // in the app's package.
        Intent intent = first == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, pkg + "." + first);
        // Milliseconds each screen runs before it is printed; 6000 when -Dwait is absent.
        long wait = Long.getLong("wait", 6000);
        File shots = new File("target/start");
        shots.mkdirs();
        // The cap of ten stops screens that keep opening each other.
        for (int n = 1; intent != null && n <= 10; n++) {
            // An intent without a component, such as an implicit view intent, gives an empty name
            // and so counts as leaving the app.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (!name.startsWith(pkg + ".")) {
                System.out.println("== leaves the app: " + intent);
                break;
            }
            Activity activity = Host.start(Class.forName(name).asSubclass(Activity.class), intent);
            Host.run(wait);
            System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "   ");
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Clearing means the next screen's report shows only its own toasts.
            ShadowToast.reset();
            View decor = activity.getWindow().getDecorView();
            // A view that was never laid out has zero size, and createBitmap rejects a zero width
            // or height.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File(shots, n + "-" + activity.getClass().getSimpleName() + ".png");
                FileOutputStream out = new FileOutputStream(png);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("   screenshot: " + png);
            }
            intent = Host.nextActivity();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // This is checked before ViewGroup, since an AdapterView is one; rows come from getView
        // with no recycled view, so rows that are off screen are printed too.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row);
                System.out.println(indent + "row " + (i + 1) + ":" + row);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        // Only TextViews check visibility here, so hidden layouts are still walked; each text is
        // preceded by a space.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(" ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
