/*
 * Converts between JSON and objects off the calling thread, and formats date and time strings.
 * getObject, getObjectByString and getString each run their work on a shared pool of three
 * threads. Each hands its result back through a Handler created on the caller's thread, so the
 * callback runs on that thread; they must therefore be called from a thread with a Looper, such as
 * the UI thread. All three do their JSON work through string2Object or entities2JsonString, which
 * read and write only fields marked with Gson's @Expose. The date helpers stand alone and parse
 * fixed-layout strings by position or with SimpleDateFormat.
 */
package com.nornelia.gulu.DataHandle.RESTful_Service;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程处理Json转换相关操作
 */
public class GsonUtils {

    /**
     * Shared by the three async methods, so at most three conversions run at once and further
     * submissions wait in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * 异步获取对象回调接口。
     */
    public interface GsonCallBack {
        void callBack(Object object);
    }

    /**
     * 异步获取字符串回调接口。
     */
    public interface GsonGetStringCallBack {
        void callBack(String s);
    }

    /**
     * 时间格式处理
     *
     * @param date 系统时间转换成String
     */

    public static String timeStampStringConvert(String date) {
        String result = "";
        if (date != null) {
            //若字符串首位为负号’-‘,则除去，例：-1988-01-01T00:00:00+08:00
            if (date.substring(0, 1).equals("-")) {
                // replaceFirst takes a regex, and "-" matches the first hyphen, which here is the
                // leading sign, so the hyphens inside the date stay.
                date = date.replaceFirst("-", "");
            }

            // Keeps the date and time and drops the zone, so "-yyyy-MM-ddTHH:mm:ss+08:00" becomes
            // "yyyy-MM-dd HH:mm:ss". Fewer than 19 characters make substring throw, and an empty
            // input already throws at the sign check.
            date = date.substring(0, 19).replace("T", " ");
            result = date;
        }
        return result;
    }

    public static String dateStringConvert(String date) {
        String result = "";
        if (date != null) {
            //若字符串首位为负号’-‘,则除去，例：-1988-01-01T00:00:00+08:00
            if (date.substring(0, 1).equals("-")) {
                date = date.replaceFirst("-", "");
            }

            // Keeps only the first 10 characters, the yyyy-MM-dd part, so the time and zone are
            // dropped; shorter input throws.
            date = date.substring(0, 10).replace("T", " ");
            result = date;
        }
        return result;
    }

    /**
     * 时间格式处理
     *
     * @param Date 日期类转换成String
     */

    public static String dateTimeToString(Date Date) {
        // A new formatter per call lets pool threads call this at the same time, since
        // SimpleDateFormat instances are not thread-safe; HH is the 24-hour field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(Date);
    }

    public static Date StringToDateTime(String DateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Parsing yields a java.util.Date whose milliseconds are wrapped in a java.sql.Date;
            // text that does not match the pattern leaves the result null.
            date = new Date(formatter.parse(DateTime).getTime());
        } catch (ParseException e) {

        }
        return date;
    }

    public static String TimeStampToString(Timestamp Time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String tsStr = null;
        try {
            // Timestamp.toString prints a whole second with a ".0" fraction, as in "yyyy-mm-dd
            // hh:mm:ss.0", and cutting that suffix gives the plain seconds layout. A null Time is
            // caught and yields null.
            tsStr = Time.toString();
            if (tsStr.endsWith(".0")) tsStr = tsStr.substring(0, tsStr.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    public static Timestamp StringToTimeStamp(String DateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        formatter.setLenient(false);
        Timestamp date = null;
        try {
            // Timestamp.valueOf accepts only the "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form; any other
            // text, or null, is caught and the method returns null.
            date = Timestamp.valueOf(DateTime);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * <p>Description:从Stream中获取对应的Object。</p>
     */
    public static void getObject(final InputStream is, final TypeToken typeToken, final GsonCallBack gsonCallBack) {
        // Handler() binds to the Looper of the thread calling getObject, so msg.obj reaches
        // gsonCallBack on that thread, not on the pool thread.
        final Handler mHandler = new Handler() {
            //在主线程中处理从子线程发送过来的消息，完成UI更新操作
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                gsonCallBack.callBack(msg.obj);
            }
        };
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Object object = null;
                try {
                    final StringBuilder sb = new StringBuilder();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                is, "UTF-8"), 8192);
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without their line breaks, which is harmless for
                            // JSON because breaks are only whitespace between tokens.
                            sb.append(line);
                        }
                    } catch (final IOException e) {
                        // A read error discards the partial text, so a truncated document is not
                        // parsed; Gson turns the empty string into null.
                        sb.delete(0, sb.length());
                    } finally {
                        try {
                            // The stream is closed here whether or not reading worked, so the
                            // caller gives up ownership of is.
                            is.close();
                        } catch (final IOException e) {
                        }
                    }
                    String jsonString = sb.toString();
                    object = string2Object(jsonString, typeToken);
                } finally {
                    // Sent from finally so the callback always fires. If string2Object throws on
                    // malformed JSON, object stays null and the callback gets null. The exception
                    // itself lands in the Future that submit returns, which is discarded.
                    mHandler.sendMessage(mHandler.obtainMessage(0, object));
                }
            }
        });
    }

    /**
     * <p>Description:从String中获取对应的Object。</p>
     */
    public static void getObjectByString(final String string, final TypeToken typeToken, final GsonCallBack gsonCallBack) {
        final Handler mHandler = new Handler() {
            //在主线程中处理从子线程发送过来的消息，完成UI更新操作
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                gsonCallBack.callBack(msg.obj);
            }
        };
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Object object = null;
                try {
                    object = GsonUtils.string2Object(string, typeToken);
                } finally {
                    // As in getObject, the callback receives null when parsing throws.
                    mHandler.sendMessage(mHandler.obtainMessage(0, object));
                }
            }
        });
    }

    /**
     * <p>Description:获取Object对应的字符串。</p>
     */
    public static void getString(final Object object, final GsonGetStringCallBack gsonGetStringCallBack) {
        final Handler mHandler = new Handler() {
            //在主线程中处理从子线程发送过来的消息，完成UI更新操作
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                gsonGetStringCallBack.callBack((String) msg.obj);
            }
        };
        executorService.submit(new Runnable() {

            @Override
            public void run() {

                // Starts empty so that the callback still receives a string if conversion throws.
                String jsonString = "";

                try {
                    jsonString = entities2JsonString(object);
                } finally {
                    // 完成主界面的更新
                    mHandler.sendMessage(mHandler.obtainMessage(0, jsonString));
                }
            }
        });
    }

    /**
     * <p>Description:将字符串转换为类实例.</p>
     */
    public static <T> T string2Object(String jsonString, TypeToken<T> typeToken) {
        GsonBuilder builder = new GsonBuilder();
        // Only fields annotated with @Expose are filled from the JSON, and others are left
        // untouched. Malformed JSON throws JsonSyntaxException, and empty input returns null.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.fromJson(jsonString, typeToken.getType());
    }

    /**
     * <p>Description:将类实例转化为Json字符串.</p>
     */
    public static String entities2JsonString(Object entities) {
        // Gson always writes at least "null", so an empty result means serialization failed; every
        // Exception and Error is swallowed here.
        String jsonString = "";
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            jsonString = gson.toJson(entities);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return jsonString;
    }


}
