package com.nornelia.gulu.MyTools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Utils {
    // XListView "last refreshed" label
    public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final int MAX_SIDE = 1280;

    public interface imageCompressCallback {
        void callBack(Object object);
    }

    /** Chinese mobile number: 11 digits starting 13-19. */
    public static boolean isMobileNO(String mobiles) {
        return Pattern.matches("1[3-9]\\d{9}", mobiles);
    }

    /**
     * Scales the bitmap down to at most MAX_SIDE pixels on its longer side, compresses it to JPEG
     * off the main thread and hands the Base64 text to the callback on the main thread. The input
     * bitmap is left for the caller to recycle.
     */
    public static void getCompressedImage(final Bitmap bitmap, final imageCompressCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap scaled = bitmap;
                int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (side > MAX_SIDE) {
                    scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                            bitmap.getHeight() * MAX_SIDE / side, true);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
                if (scaled != bitmap) {
                    scaled.recycle();
                }
                final String result = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callBack(result);
                    }
                });
            }
        }).start();
    }
}
