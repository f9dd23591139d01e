/*
 * A time picker dialog that differs from TimePickerDialog only in when its stop handling runs.
 */
package com.nornelia.gulu.MyView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * 只在点击确定时回调 onTimeSet 的 TimePickerDialog
 * （Android 4.1~4.4 的 TimePickerDialog 在 onStop 时也会回调，取消/返回同样会设置时间，这些版本上跳过父类的 onStop）
 */
public class MyTimePickerDialog extends TimePickerDialog {

    public MyTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                              int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    protected void onStop() {
        // LOLLIPOP is API 21, so the parent's onStop is skipped on every level below it, not just
        // the ones named above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onStop();
        }
    }
}
