/*
 * Lets the user pick a date and then a time, and returns the combined value to the caller as the
 * "Date" extra with RESULT_OK. The starting value comes from the incoming "Date" extra. The
 * default sentinel or an empty string makes both pickers open at the current time; any other value
 * is parsed through GsonUtils into the calendar. The date dialog opens as soon as the screen is
 * built, its listener opens the time dialog, and the time listener writes the result and finishes
 * the activity.
 */
package com.nornelia.gulu.UI.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyView.MyTimePickerDialog;
import com.nornelia.gulu.R;

import java.sql.Timestamp;
import java.util.Calendar;

public class SetActTimeActivity extends SlideBackActivity implements View.OnClickListener {

    private Calendar calendar;
    /**
     * Holds the value being edited. The date listener rewrites its date part first, then the time
     * listener rewrites its time part.
     */
    private String datetime;
    private int type;
    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_act_time);
        calendar = Calendar.getInstance();
        if(getIntent().getExtras()!=null){
            // Types 1 and 2 choose the start or end title; -1 or any other value gets the generic
            // title.
            type = getIntent().getExtras().getInt("Type",-1);
            datetime = getIntent().getExtras().getString("Date","1970-01-01T00:00:00+08:00");
            if(datetime.equals("")){
                datetime = "1970-01-01T00:00:00+08:00";
            }
            if(!datetime.equals("1970-01-01T00:00:00+08:00")){
                // The extra is converted and parsed only to seed the calendar, which decides where
                // the pickers start; datetime itself keeps the incoming string.
                calendar.setTime(GsonUtils.StringToTimeStamp(GsonUtils.timeStampStringConvert(datetime)));
            }else{
                calendar.setTime(new Timestamp(System.currentTimeMillis()));
            }
        }
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        switch (type)
        {
            case 1:
                super.setTitle("设置活动开始时间");
                break;
            case 2:
                super.setTitle("设置活动结束时间");
                break;
            default:
                super.setTitle("设置时间");
                break;
        }
        DatePickerDialog.OnDateSetListener mylistner = new DatePickerDialog.OnDateSetListener() {
            // 参数 view：组件 year：选择的年 monthOfYear:选择的月 dayOfMonth:选择的日
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Opening the time dialog before datetime is updated still works, because the time
                // listener reads datetime only after the user confirms a time, and by then the new
                // date is in place.
                showTimePicker();
                // DatePicker months are zero-based, so March arrives as 2 and is passed on as "3".
                datetime = TimeFormat.setDate(datetime, "" + year, "" + (monthOfYear + 1), "" + dayOfMonth);
            }
        };

        //参数 context Activity：上下文 themeResId：主题样式 listener：监听器 year:选择的年 monthOfYear:选择的月 dayOfMonth:选择的日
        DatePickerDialog myDate = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mylistner, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        myDate.show();
    }

    private void showTimePicker()
    {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            //参数 view：组件  hourOfDay：选择的时间  minute：选择的分钟
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                datetime = TimeFormat.setTime(datetime, "" + hourOfDay, "" + minute);
                bundle.putString("Date",datetime);
                intent.putExtras(bundle);
                // setResult is called only here, so the caller receives RESULT_OK and the new
                // value only after a time has been chosen.
                SetActTimeActivity.this.setResult(RESULT_OK,intent);
                finish();
            }
        };

        //参数 context Activity：上下文 themeResId：主题样式 listener：监听器 hourOfDay：当前时间 minute：当前分钟
        //第6个参数设置为true 为24小时制
        TimePickerDialog timePickerDialog = new MyTimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
