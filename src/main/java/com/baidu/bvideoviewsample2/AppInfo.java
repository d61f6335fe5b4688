/*
 * Describes one launchable app by package and activity name, and works out what a launcher needs
 * for it: an icon or background drawable, a display name, and the intent that starts it. Each
 * lookup first uses the values set on the public fields. It falls back to the PackageManager when
 * those values are absent or empty. startActivity fills in activityName when only a package is
 * known, so later calls reuse the resolved name. getAllAppInfo builds one entry per launcher
 * activity installed on the device, setting only packageName.
 */
package com.baidu.bvideoviewsample2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfo {

    public String packageName;
    public String activityName;
    public String appName;
    /**
     * Drawable resource id for the tile. Zero means none, which sends getAppDrawable on to the
     * file and icon fallbacks.
     */
    public int appBgId = 0;
    public String bgBmpPath;
    public String appBmpPath;
    public String istvitem;

    /**
     * getAppName sets this back to true when the package cannot be found.
     */
    public boolean bUpdate = true;

    /**
     * 判断给定的字符串是否有效
     */
    private boolean validString(String str) {
        return ((str != null) && !str.isEmpty());
    }

    /**
     * A null argument gives false. Otherwise the argument's packageName and activityName must both
     * be non-null and must match this object's values.
     */
    public boolean equals(Object object) {
        AppInfo appinfo = (AppInfo) object;
        if (appinfo != null) {
            if ((appinfo.packageName != null) && (appinfo.activityName != null)) {
                return (appinfo.packageName.equals(this.packageName)) && (appinfo.activityName.equals(this.activityName));
            }
        }
        return false;
    }

    /**
     * 获取app的modul图标
     * 首先根据appbgID 来获取item的背景图；如果appbgID
     * 为0，则从文件找；若未找到；根据packagename为key来获取图片
     */
    public Drawable getAppDrawable(Context context) {
        // Sources are tried in a fixed order. A nonzero appBgId wins outright, with no fallback.
        // Otherwise a decodable file at bgBmpPath is used, then the installed app's icon. The
        // result is null when the package is not installed.
        Drawable bitmapDrawable = null;

        if (appBgId != 0) {
            bitmapDrawable = context.getResources().getDrawable(appBgId);
        } else {
            if (validString(bgBmpPath)) {
                File file = new File(bgBmpPath);
                if (file.exists()) {
                    // decodeFile returns null for a file that is not a readable image, which lets
                    // the icon fallback run.
                    Bitmap bitmap = BitmapFactory.decodeFile(bgBmpPath);
                    if (bitmap != null) {
                        bitmapDrawable = new BitmapDrawable(context.getResources(),
                                bitmap);
                    }
                }
            }

            if (bitmapDrawable == null) {
                PackageManager packageManager = null;
                ApplicationInfo applicationInfo = null;
                try {
                    packageManager = context.getPackageManager();
                    applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                    bitmapDrawable = applicationInfo.loadIcon(packageManager);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmapDrawable;
    }
    public Drawable getAppDrawableBg(Context context) {
        // Only the bgBmpPath file is tried here. The result is null when the path is empty,
        // missing or not decodable, and there is no icon fallback.
        Drawable bitmapDrawable = null;

            if (validString(bgBmpPath)) {
                File file = new File(bgBmpPath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bgBmpPath);
                    if (bitmap != null) {
                        bitmapDrawable = new BitmapDrawable(context.getResources(),
                                bitmap);
                    }
                }
            }

        return bitmapDrawable;
    }

    /**
     * 根据appname的实际名称！若不存在；根据packagename为key来获取名称
     */
    public String getAppName(Context context) {
        // A non-empty appName is returned as it is. Otherwise the installed package's label is
        // used, and an empty string is returned when neither is available.
        String strAppName = "";
        if (validString(appName)) {
            strAppName = appName;
        } else {
            if (validString(packageName)) {
                PackageManager packageManager = null;
                ApplicationInfo applicationInfo = null;
                try {
                    packageManager = context.getPackageManager();
                    applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                    strAppName = applicationInfo.loadLabel(packageManager).toString();
                } catch (NameNotFoundException e) {
                    bUpdate = true;
                }
            }
        }
        return strAppName;
    }

    /**
     * 根据packagename启动一个应用程序，同时尝试补全activityName
     */
    public boolean startActivity(Context context) {
        boolean bSuccess = false;

        Log.i("appinfo", packageName + " : " + activityName);

        // With both names empty there is nothing to launch, so the call returns false without
        // touching the context.
        if (!validString(packageName) && !validString(activityName)) {
            return bSuccess;
        }

        // When only the package is known, the activity in that package that answers MAIN with the
        // DEFAULT category is looked up and stored in activityName. If none resolves, the call
        // fails.
        if (validString(packageName) && !validString(activityName)) {
            activityName = getDefaultActivityName(context, packageName);
            if (!validString(activityName)) {
                return bSuccess;
            }
        }

        // For the settings package, activityName is passed to Intent as an action string, not as a
        // class name.
        if ("com.android.settings".equals(packageName)) {//判断是不是设置。
            System.out.println("my setting");
            bSuccess = true;
            context.startActivity(new Intent(activityName));
            return bSuccess;
        }
        // With no package but an activity name, that name is likewise treated as an action string.
        if (!validString(packageName)) {
            bSuccess = true;
            context.startActivity(new Intent(activityName));
            return bSuccess;
        }

        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // ends the call with false before any intent is built.
        PackageManager packageManager = context.getPackageManager();
        try {
            Log.i("appinfo11", packageName);
            packageManager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            Log.i("appinfo", packageName);
            return bSuccess;
        }

        String tempClassName = activityName;
        if ((tempClassName != null) && !tempClassName.isEmpty()) {
            Intent testIntent = new Intent();
            testIntent.setClassName(packageName, tempClassName);
            // Checks that the named class resolves as an activity accepting the default category
            // before starting it, so a wrong activityName returns false rather than reaching
            // startActivity.
            if (packageManager.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return bSuccess;
            }
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            tempClassName = launchIntent.getComponent().getClassName();
        }

        ComponentName componentName = new ComponentName(packageName, tempClassName);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the app, and the app runs in
        // its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        bSuccess = true;

        return bSuccess;
    }

    /**
     * Asks the PackageManager for the best activity inside packageName that matches MAIN with the
     * DEFAULT category. Returns an empty string when nothing resolves.
     */
    private String getDefaultActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

        String className = "";
        if ((resolveInfo != null) && (resolveInfo.activityInfo != null)) {
            className = resolveInfo.activityInfo.name;
        }
        return className;
    }

    /**
     * 获取盒子当前所有的app
     */
    public static List<AppInfo> getAllAppInfo(Context context) {
        // Each launcher activity becomes its own entry carrying only its packageName. A package
        // with several launcher activities therefore appears once per activity.
        List<AppInfo> allAppList = new ArrayList<AppInfo>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        allAppList.clear();
        for (ResolveInfo ri : ril) {
            if (ri.activityInfo == null) continue;

            // Entries whose application resources cannot be loaded are skipped.
            try {
                context.getPackageManager().getResourcesForApplication(ri.activityInfo.applicationInfo);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            if (ri.activityInfo.packageName == null) continue;

            AppInfo tmpInfo = new AppInfo();
            tmpInfo.packageName = ri.activityInfo.packageName;
            allAppList.add(tmpInfo);
        }
        return allAppList;
    }
}
