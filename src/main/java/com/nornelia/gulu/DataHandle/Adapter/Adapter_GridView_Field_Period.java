/*
 * Shows the bookable half-hour slots of one sports field on one date as a grid of toggle buttons
 * and keeps the user's selection as one continuous range. The constructor starts a GET request,
 * and the list stays empty until the response replaces glDayStatus and the slot list. The listener
 * then gets LOAD_FINISH and the grid redraws. Each tap changes the checked flags on the slot
 * objects, reports CHECK_OPERATION with the fragment position and glDayStatus, and redraws. The
 * owning screen can read or reset the selection through the public helpers.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlDayStatus;
import com.nornelia.gulu.DataHandle.Entities.GlHalfHourStatus;
import com.nornelia.gulu.DataHandle.Interface.FieldSelectionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个运动场地的预定 GridView 的适配器
 */
public class Adapter_GridView_Field_Period extends BaseAdapter {

    /**
     * Stays null until the request succeeds; getGlDayStatus returns it as is.
     */
    private GlDayStatus glDayStatus;
    /**
     * Replaced as a whole by the list from the response, so the grid shows nothing until then.
     */
    private List<GlHalfHourStatus> glHalfHourStatusList = new ArrayList<GlHalfHourStatus>();
    private FieldSelectionListener fieldSelectionListener;
    private Context context;
    /**
     * Index of the page that holds this grid; sent back with every listener message so the
     * receiver can tell the pages apart.
     */
    private int fragment_position;
    private int fieldId;
    private String date;

    /**
     * Calling the constructor sends the network request right away; the result arrives later
     * through the listener.
     */
    public Adapter_GridView_Field_Period(FieldSelectionListener fieldSelectionListener, Context context, int position, int fieldId, String date) {
        this.fieldSelectionListener = fieldSelectionListener;
        this.context = context;
        fragment_position = position;
        this.fieldId = fieldId;
        this.date = date;

        // 获取该场地当天各半小时的可用状态
        CallLiteHttpGetAvailableTime(fieldId + "", date);
    }

    @Override
    public int getCount() {
        return glHalfHourStatusList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The slot object is final so the click listener changes the checked flag of the slot this
        // cell was bound to.
        final GlHalfHourStatus glHalfHourStatus = glHalfHourStatusList.get(position);
        // use the holdView
        HolderView holderView;
        // convertView 仍旧是 null 需要创建 holderView 并且初始化 <br>
        if (convertView == null) {
            // 重新创建 HolderView
            holderView = new HolderView();
            // 创建加载条目视图
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_grid_field_peroid, null);
            // 赋值
            holderView.cb_period = (ToggleButton) convertView.findViewById(R.id.cb_period);
            // Only freshly inflated cells are reset here; the real checked state is applied at the
            // end of getView.
            holderView.cb_period.setChecked(false);
            // 设置 tag
            convertView.setTag(holderView);
        } else {
            //convertView 已经是非空的了
            holderView = (HolderView) convertView.getTag();
        }
        // Two cells per hour: position 2k shows "k:00" and 2k+1 shows "k:30". For example, 17
        // shows "8:30" and 18 shows "9:00". Set on every bind, as a recycled cell may come from
        // another position.
        if (position % 2 == 0) {
            holderView.cb_period.setTextOn(position / 2 + ":00");
            holderView.cb_period.setTextOff(position / 2 + ":00");
        } else {
            holderView.cb_period.setTextOn((position - 1) / 2 + ":30");
            holderView.cb_period.setTextOff((position - 1) / 2 + ":30");
        }

        // A count of zero or less means no places are left, so the cell cannot be clicked and gets
        // the unselectable background.
        if (glHalfHourStatus.getCount() <= 0) {
            holderView.cb_period.setClickable(false);
            holderView.cb_period.setBackgroundResource(R.drawable.field_period_unselectable);
        } else {
            holderView.cb_period.setBackgroundResource(R.drawable.period_toggle_bg);
        }
        // Text is white on checked slots and the label colour otherwise.
        if (glHalfHourStatus.isChecked()) {
            holderView.cb_period.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holderView.cb_period.setTextColor(context.getResources().getColor(R.color.labelTextColor));
        }

        holderView.cb_period.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on full slots do nothing, even if the button is still clickable.
                if (glHalfHourStatus.getCount() > 0) {
                    // 如果当前需要点选这个时间段
                    if (!glHalfHourStatus.isChecked()) {
                        // Both ends of the current range are -1 when nothing is checked.
                        int last_position = getLastCheckedPosition();
                        int first_position = getFirstCheckedPosition();
                        // The range grows only when the tap is next to one of its ends. For
                        // example, with 4..6 checked, a tap on 7 gives 4..7. A tap on 10 fails
                        // this test, so the else branch clears 4..6 and checks only 10.
                        if (last_position == -1 || Math.abs(position - last_position) == 1 || Math.abs(position - first_position) == 1) {
                            SetChecked(position);
                        } else {
                            //将连续选择的区间置为不选中，并选中position
                            SetUnChecked(first_position, last_position);
                            SetChecked(position);
                        }
                    } else {
                        // Unchecking a slot must also keep the selection continuous.
                        int last_position = getLastCheckedPosition();
                        int first_position = getFirstCheckedPosition();
                        // An end slot is dropped on its own. For example, with 4..7 checked, a tap
                        // on 7 leaves 4..6.
                        if (position == last_position || position == first_position) {
                            SetUnChecked(position);
                        } else {
                            // A middle slot cuts off everything from it to the end. For example,
                            // with 4..7 checked, a tap on 5 unchecks 5..7 and leaves only 4.
                            SetUnChecked(position, last_position);
                        }
                    }
                    // 将变化通知给 Activity
                    fieldSelectionListener.sendMsg(FieldSelectionListener.CHECK_OPERATION, fragment_position, glDayStatus);
                    notifyDataSetChanged();
                }
            }
        });
        // Applied last, from the model, so a recycled button never shows the state of another
        // slot.
        holderView.cb_period.setChecked(glHalfHourStatus.isChecked());
        return convertView;
    }


    //call HttpService to get available time of the field
    public void CallLiteHttpGetAvailableTime(String fieldId, String date) {
        //call RestfulWebservice using LiteHttp
        //url
        ArrayList<String> Paths = new ArrayList<String>();
        // Path segments joined onto BASE_URL by CombineURL.
        Paths.add("entities.glfield");
        Paths.add("getAvailableTime");
        //query
        Map<String, String> Headers = new HashMap<String, String>();
        // fieldId and date are passed in the map given as the fourth argument of CallWebService.
        Headers.put("fieldId", fieldId);
        Headers.put("date", date);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object data, Response response) {
                super.onSuccess(data, response);
                // The response is already parsed into GlDayStatus by the type token given below.
                glDayStatus = (GlDayStatus) data;
                glHalfHourStatusList = glDayStatus.getHalfHourStatus();
                fieldSelectionListener.sendMsg(FieldSelectionListener.LOAD_FINISH, fragment_position, glDayStatus);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // A missing HTTP status means the server could not be reached, and a "server
                // error" toast is shown; of the status codes, only 401 is handled.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            // On 401 the user sees a "login timed out" toast and the login screen
                            // opens.
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The TypeToken tells the service to parse the body into a GlDayStatus before onSuccess
        // runs.
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, Paths), Headers, null, new TypeToken<GlDayStatus>() {
        }.getType(), httpListener);
    }


    /**
     * Scans from the start and stops at the first checked slot; returns -1 if none is checked.
     */
    public int getFirstCheckedPosition() {
        int first_checked = -1;
        for (int i = 0; i < glHalfHourStatusList.size(); i++) {
            if (glHalfHourStatusList.get(i).isChecked()) {
                first_checked = i;
                break;
            }
        }
        return first_checked;
    }

    /**
     * Scans the whole list and keeps the last checked index; returns -1 if none is checked.
     */
    public int getLastCheckedPosition() {
        int last_checked = -1;
        for (int i = 0; i < glHalfHourStatusList.size(); i++) {
            if (glHalfHourStatusList.get(i).isChecked()) {
                last_checked = i;
            }
        }
        return last_checked;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must redraw the grid.
     */
    public void ClearTable() {
        for (int i = 0; i < glHalfHourStatusList.size(); i++) {
            glHalfHourStatusList.get(i).setChecked(false);
        }
    }


    // 查看用户是否选择了任一时间段
    public boolean isAnyChecked() {
        boolean any_checked = false;
        for (int i = 0; i < glHalfHourStatusList.size(); i++) {
            // 如果这个时间段被选中
            if (glHalfHourStatusList.get(i).isChecked()) {
                any_checked = true;
                break;
            }
        }
        return any_checked;
    }


    /**
     * Does the same as ClearTable and also leaves the redraw to the caller.
     */
    public void ClearChecked() {
        for (int i = 0; i < glHalfHourStatusList.size(); i++) {
            glHalfHourStatusList.get(i).setChecked(false);
        }
    }

    public void SetChecked(int position) {
        glHalfHourStatusList.get(position).setChecked(true);
    }

    /**
     * Both bounds are inclusive, and they must be valid positions or get throws.
     */
    public void SetChecked(int start, int end) {
        for (int i = start; i <= end; i++) {
            glHalfHourStatusList.get(i).setChecked(true);
        }
    }

    public void SetUnChecked(int position) {
        glHalfHourStatusList.get(position).setChecked(false);
    }

    /**
     * Inclusive bounds; with start greater than end nothing changes.
     */
    public void SetUnChecked(int start, int end) {
        for (int i = start; i <= end; i++) {
            glHalfHourStatusList.get(i).setChecked(false);
        }
    }

    /**
     * Null until the request has succeeded.
     */
    public GlDayStatus getGlDayStatus() {
        return glDayStatus;
    }


    /**
     * Caches the cell's ToggleButton in the view tag.
     */
    public class HolderView {
        private ToggleButton cb_period;
    }
}
