package com.velverix.enterprisecontact.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 杂项工具：日期格式、ROM(MIUI)版本与权限设置页、尺寸换算、应用版本、圆形头像。
 */
public final class BitmapUtil {

    /** MIUI 安全中心里应用权限编辑页的 action */
    private static final String MIUI_PERMISSION_EDITOR = "miui.intent.action.APP_PERM_EDITOR";

    /**
     * 当前时间按 pattern 格式化
     */
    public static String formatDate(String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe, so a
        // shared one would need locking.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 毫秒数字符串转成 yyyy-MM-dd HH:mm:ss；空串或不是数字时返回空串
     */
    public static String formatTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            // Surrounding whitespace is trimmed first; for example "1000" formats as 1970-01-01
            // 00:00:01 on a device in UTC.
            long time = Long.parseLong(millis.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * MIUI 版本名（如 "V5"、"V6"），取自系统属性 ro.miui.ui.version.name；非 MIUI 系统返回空串
     */
    public static String getRomVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        // A null from the property read becomes "", so callers only need to test for empty.
        return version == null ? "" : version.trim();
    }

    /**
     * 系统自带的应用权限设置页（MIUI 安全中心）的 action；没有这样的页面（非 MIUI）时返回空串
     */
    public static String getPermission() {
        if (TextUtils.isEmpty(getRomVersion())) {
            return "";
        }
        return MIUI_PERMISSION_EDITOR;
    }

    /**
     * 打开系统设置里本应用的“应用详情”页
     */
    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        try {
            startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logWithTag("BitmapUtil", "打开应用详情失败 " + e.toString());
            try {
                startActivity(context, new Intent(Settings.ACTION_APPLICATION_SETTINGS));
            } catch (ActivityNotFoundException e2) {
                LogUtil.logWithTag("BitmapUtil", "打开应用设置失败 " + e2.toString());
            }
        }
    }

    /**
     * 打开可以开启“显示悬浮窗”的页面：MIUI 的应用权限编辑页；没有时打开应用详情页
     */
    public static void openFloatWindowSettings(Context context) {
        String action = getPermission();
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("extra_pkgname", context.getPackageName());
            // Resolving first avoids starting an intent that nothing handles; if it does not
            // resolve, control falls through to the app details page.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    startActivity(context, intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    LogUtil.logWithTag("BitmapUtil", "打开权限管理失败 " + e.toString());
                }
            }
        }
        // This is reached on non-MIUI systems, when the editor page does not resolve, or when
        // starting it failed.
        openAppDetails(context, context.getPackageName());
    }

    /**
     * dp 转成像素
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 10dp at density 1.5 gives
        // 15, and 3dp gives 4.5 + 0.5, which is 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 应用的版本名（versionName）
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 裁成圆形的头像：取图片中间的正方形，圆外透明
     */
    public static Bitmap toAvatarBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // This is the side of the largest centred square; a 200x300 bitmap gives 200, with top at
        // 50.
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float radius = size / 2f;
        // The circle goes down first as a mask, and SRC_IN then keeps bitmap pixels only where the
        // circle is, leaving the corners transparent.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        // The centred square of the source is mapped onto the whole output, so nothing is scaled.
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    private static void startActivity(Context context, Intent intent) {
        // A context that is not an activity has no task to start into, so NEW_TASK is needed; an
        // activity keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 读系统属性：先经反射调用 android.os.SystemProperties.get，不行再执行 getprop
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden framework class reached by reflection, and any failure
            // here falls back to running getprop.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            LogUtil.logWithTag("BitmapUtil", "SystemProperties " + e.toString());
        }
        BufferedReader reader = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[] { "getprop", key });
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 256);
            String line = reader.readLine();
            // Only the first line of the getprop output is used, and no output gives "".
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
