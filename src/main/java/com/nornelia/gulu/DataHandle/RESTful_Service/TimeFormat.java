/*
 * Reads and edits timestamp strings by fixed character positions in the layout of sample: year at
 * 0–3, month 5–6, day 8–9, hour 11–12, minute 14–15. The setters rebuild the text with
 * StringBuilder.replace and return a new string, leaving the input unchanged. The rest converts
 * between strings, java.sql.Date and Timestamp with SimpleDateFormat, the same way as the matching
 * GsonUtils methods.
 */
package com.nornelia.gulu.DataHandle.RESTful_Service;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormat {
    /**
     * Template in the layout the positional methods expect: date, 'T', time, then a zone offset.
     */
    public static String sample = "1970-01-01T00:00:00+08:00";

    public static String getHourMin(String Date){
        // Characters 11–15 are HH:mm, so "...T09:45:00+08:00" yields "09:45"; shorter input
        // throws.
        return Date.substring(11,16);
    }

    public static String setDate(String Date,String yyyy_mm_dd){
        StringBuilder sb = new StringBuilder(Date);
        // yyyy_mm_dd must be exactly 10 characters, because any other length shifts the time and
        // moves it off the offsets the other methods use.
        sb.replace(0,10,yyyy_mm_dd);
        return sb.toString();
    }
    public static String setDate(String Date,String year,String month,String day){
        StringBuilder sb = new StringBuilder(Date);
        // The month and day offsets assume year is 4 characters, since it is inserted without
        // padding.
        sb.replace(0,4,year);
        if(month.length() == 1){
            // Single-digit values get a leading zero, so month "3" becomes "03", and day is
            // handled the same way.
            sb.replace(5,7,"0"+month);
        }else{
            sb.replace(5,7,month);
        }
        if(day.length() == 1){
            sb.replace(8,10,"0"+day);
        }else{
            sb.replace(8,10,day);
        }

        return sb.toString();
    }
    public static String setTime(String Date,String hour,String min){
        StringBuilder sb = new StringBuilder(Date);
        if(hour.length() == 1){
            // The same padding applies, so hour "7" and min "5" give "07:05" at positions 11–15.
            sb.replace(11,13,"0"+hour);
        }else{
            sb.replace(11,13,hour);
        }
        if(min.length() == 1){
            sb.replace(14,16,"0"+min);
        }else{
            sb.replace(14,16,min);
        }
        return sb.toString();
    }
    public static String setTime(String Date,int hours){
        // hours counts half-hour slots from midnight. 16 gives hour "8" and min "0", i.e. 08:00,
        // and 15 gives hour "7" and min "30", i.e. 07:30; slots 0–47 span 00:00 to 23:30.
        if(hours % 2 == 0){
            return setTime(Date,""+hours/2,"0");
        }else{
            return setTime(Date,""+(hours-1)/2,"30");
        }
    }

    public static int getDayOfMonth(String datetime) {
        Calendar ca = Calendar.getInstance();
        // StringToDate returns null when the leading yyyy-MM-dd cannot be parsed, and then setTime
        // throws a NullPointerException.
        ca.setTime(StringToDate(datetime));//设置时间为传入的日期
        int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);//获取本月第几天

        return dayOfMonth;
    }

    /**
     * 时间格式处理
     * 系统时间转换成String
     */

    public static String timeStampStringConvert(String date){
        String result = "";
        if(date != null){
            //若字符串首位为负号’-‘,则除去，例：-1988-01-01T00:00:00+08:00
            if (date.substring(0, 1).equals("-")) {
                date = date.replaceFirst("-", "");
            }

            date = date.substring(0, 19).replace("T", " ");
            result = date;
        }
        return result;
    }

    public static String dateStringConvert(String date){
        String result = "";
        if(date != null){
            //若字符串首位为负号’-‘,则除去，例：-1988-01-01T00:00:00+08:00
            if (date.substring(0, 1).equals("-")) {
                date = date.replaceFirst("-", "");
            }

            date = date.substring(0, 10).replace("T", " ");
            result = date;
        }
        return result;
    }



    /**
     * 时间格式处理
     * 日期类转换成String
     */

    public static String dateTimeToString(Date Date){
        SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(Date);
    }
    public static Date StringToDateTime(String DateTime){
        SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = new Date(formatter.parse(DateTime).getTime());
        } catch (ParseException e) {

        }
        return date;
    }

    public static Date StringToDate(String DateTime){
        // DateFormat.parse reads from the start and ignores trailing text, so a full sample-style
        // string parses to its date alone; unparsable text yields null.
        SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = new Date(formatter.parse(DateTime).getTime());
        } catch (ParseException e) {

        }
        return date;
    }

    public static String TimeStampToString(Timestamp Time){
        SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String tsStr = null;
        try {
            tsStr = Time.toString();
            if (tsStr.endsWith(".0")) tsStr = tsStr.substring(0, tsStr.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }
    public static Timestamp StringToTimeStamp(String DateTime){
        SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        formatter.setLenient(false);
        Timestamp date = null;
        try {
            date = Timestamp.valueOf(DateTime);
        } catch (Exception e) {

        }
        return date;
    }
}
