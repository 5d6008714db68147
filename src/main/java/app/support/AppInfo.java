package app.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.eltezo.kooping.common.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the app knows about itself (channel, version), analytics events, and small text helpers.
 */
public class AppInfo {
    /**
     * The bitmap takes its size from the encoded matrix, not from this constant.
     */
    private static final int QR_CODE_SIZE = 400;

    public static void logEvent(String eventId) {
        MobclickAgent.onEvent(App.getContext(), eventId);
    }

    public static void logEvent(String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(App.getContext(), eventId, params);
    }

    /**
     * A screen was shown; the page name is the event id.
     */
    public static void logPageEvent(String pageName) {
        MobclickAgent.onEvent(App.getContext(), pageName);
    }

    /**
     * MD5 of the text as 32 lowercase hex digits: the same text always gives the same name.
     */
    public static String hash(String text) {
        try {
            // UTF-8 gives the same bytes, and so the same hash, on every device. Null text throws.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff yields 0 to 255, so each byte is exactly two digits; byte -1 prints
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A black-on-white QR code of the text, QR_CODE_SIZE pixels square.
     */
    public static Bitmap createQrCode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text read back correctly from the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of the larger default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // x is the column and y the row; pixels are stored row by row.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The distribution channel the app was built for (manifest meta-data UMENG_CHANNEL), or null.
     */
    public static String getChannel() {
        Context context = App.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 and "" stand for unknown package info.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The clock text of the screens' time label, e.g. "09:05".
     */
    public static String getCurrentTimeText() {
        // A fresh SimpleDateFormat per call avoids sharing one, which is not thread-safe.
        return new SimpleDateFormat("HH:mm", Locale.CHINESE).format(new Date());
    }

    /**
     * The url of the picture scaled down on the server to the given width. Local paths and empty
     * urls come back as they are.
     */
    public static String buildThumbnailUrl(String url, int width) {
        // Only urls starting with "http" are rewritten; null comes back as null.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        // E.g. a.jpg with width 300 gains "?x-oss-process=image/resize,w_300"; a url that already
        // has a query gains "&" instead.
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_" + width;
    }

    /**
     * The url of a picture shown full screen: scaled on the server to the screen's width.
     */
    public static String buildImageUrl(String url) {
        // The width in the current orientation.
        int width = App.getContext().getResources().getDisplayMetrics().widthPixels;
        return buildThumbnailUrl(url, width);
    }
}
