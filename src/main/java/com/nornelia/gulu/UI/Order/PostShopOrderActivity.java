/*
 * Builds and submits a booking order for one field, which arrives as JSON in the "Field" extra.
 * The field's charge type selects one of two flows. For type 0, the seven upcoming days are loaded
 * from the server and shown as pager tabs, each holding a FieldSelectFragment; the fragments
 * report checked half-hour slots back through sendMsg, which recomputes the count cap and the
 * total price. For type 1, the time section is hidden and the total is the per-time price
 * multiplied by a count. The plus and minus buttons move select_num within the cap, and submit
 * posts a GlOrder holding a single GlOrderField.
 */
package com.nornelia.gulu.UI.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Price_Tip;
import com.nornelia.gulu.DataHandle.Entities.GlDayStatus;
import com.nornelia.gulu.DataHandle.Entities.GlDayWeek;
import com.nornelia.gulu.DataHandle.Entities.GlField;
import com.nornelia.gulu.DataHandle.Entities.GlHalfHourStatus;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Entities.GlOrderField;
import com.nornelia.gulu.DataHandle.Interface.FieldSelectionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackFragmentActivity;
import com.nornelia.gulu.MyView.MyListView;
import com.nornelia.gulu.MyView.MyViewPager;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PostShopOrderActivity extends SlideBackFragmentActivity implements View.OnClickListener, IndicatorViewPager.OnIndicatorPageChangeListener, FieldSelectionListener {
    private MyListView lv_price_tips;
    private TextView tv_left_field;
    private TextView tv_total_price;
    private TextView tv_selected_num;
    private ViewPager work_viewpager;
    private Button bt_add;
    private Button bt_min;
    private Button bt_post_order;

    private EditText et_remark;

    /**
     * Prints prices with exactly one decimal place, e.g. 37.5 * 2 = 75 prints as "75.0".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");

    private FixedIndicatorView fixedIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Tab labels, one per day, in the form "day-of-month\nweekday"; filled when the day list
     * arrives, while getCount reports the fixed array length of 7.
     */
    private String[] nextDays = new String[7];
    /**
     * Indexed by the server's weekday minus one, so weekday 1 maps to 周日 and 7 to 周六.
     */
    private String[] weekday = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Indexed by pager position; MyAdapter creates entries lazily, and clearOtherTables and
     * onIndicatorPageChange read them.
     */
    private Fragment[] dayFragment = new Fragment[7];//fragment数组

    private GlField glField;
    private List<GlDayWeek> glDayWeekList;
    private MyAdapter myAdapter;

    /**
     * currentSelectedPosition is the tab being viewed, while currentActivePosition is the tab
     * where slots were last checked; the order date comes from the active one, so the two can
     * differ.
     */
    private int currentSelectedPosition = 0;
    private int currentActivePosition = 0;

    /**
     * Upper bound for bt_add: Integer.MAX_VALUE for charge type 1, otherwise the smallest
     * remaining count among the checked slots (0 when none are checked).
     */
    private int max_selectable = 0;
    private int select_num = 0;

    /**
     * Sum of the prices of the checked slots, recomputed in setLeftFieldCount.
     */
    private double selected_unit_price = 0;

    /**
     * Status of the day whose slots were last checked, set by CHECK_OPERATION; stays null until
     * the first check, which the submit branch tests for.
     */
    private GlDayStatus glDayStatus;

    private Adapter_ListView_Price_Tip adapter_listView_price_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_shop_order);
        if(getIntent().getExtras() != null) {
            // Deserializes the field JSON stored under the key "Field".
            glField = GsonUtils.string2Object(getIntent().getExtras().getString("Field", ""), new TypeToken<GlField>() {
            });
            //根据收费方式确定活动场地或者具体场地预定//设置该活动场地最大可预定数量//0：详细时间收费；1：笼统时间收费
            if(glField.getChargeType() == 1){
                ((LinearLayout) findViewById(R.id.rl_by_time)).setVisibility(View.GONE);
                // Count-based charging has no slot limit, so bt_add is effectively unbounded.
                max_selectable = Integer.MAX_VALUE;
            }else{
                ((LinearLayout) findViewById(R.id.rl_by_time)).setVisibility(View.VISIBLE);
                // With a cap of 0, bt_add does nothing until a slot is checked and
                // setLeftFieldCount raises the cap.
                max_selectable = 0;
            }
        }
        // Must run after glField is set, because initView branches on its charge type.
        initView();
    }
    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("预约订单");
        //将滚动条设置到顶部
        ((ScrollView)findViewById(R.id.sv_post_order)).fullScroll(ScrollView.FOCUS_UP);
        tv_selected_num = (TextView)findViewById(R.id.tv_selected_num);
        tv_total_price = (TextView)findViewById(R.id.tv_total_price);
        bt_min = (Button)findViewById(R.id.bt_min);
        bt_min.setOnClickListener(this);
        bt_add = (Button)findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
        bt_post_order = (Button)findViewById(R.id.bt_post_order);
        bt_post_order.setOnClickListener(this);
        et_remark = (EditText)findViewById(R.id.et_remark);

        if(glField.getChargeType() == 0){//0：详细时间收费；1：笼统时间收费
            //初始化价格提示
            lv_price_tips = (MyListView)findViewById(R.id.lv_price_tips);
            adapter_listView_price_tip = new Adapter_ListView_Price_Tip(getApplicationContext());
            lv_price_tips.setAdapter(adapter_listView_price_tip);

            tv_left_field = (TextView)findViewById(R.id.tv_left_field);
            work_viewpager = (MyViewPager)findViewById(R.id.work_viewpager);
            // Keeps all seven day pages alive, so their checked tables survive swiping and
            // clearOtherTables can reach every created fragment.
            work_viewpager.setOffscreenPageLimit(7);//修改viewpager预加载寸尺
            fixedIndicatorView = (FixedIndicatorView)findViewById(R.id.fixedIndicatorView);
            fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,R.color.white,R.color.labelTextColor));
            indicatorViewPager = new IndicatorViewPager(fixedIndicatorView,work_viewpager);
            indicatorViewPager.setOnIndicatorPageChangeListener(this);
            inflate = LayoutInflater.from(getApplicationContext());
            // The pager has no adapter until this request succeeds, so it stays empty before the
            // days arrive.
            CallLiteHttpGetNextSevenDay();
        }
        //切换输入软键盘显示状态
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the soft keyboard state; HIDE_NOT_ALWAYS hides it only if it was not forced open.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    public void onIndicatorPageChange(int preItem, int currentItem) {
        currentSelectedPosition = currentItem;//当期操作的子fragment
        // A day whose status has not loaded yet gets its tips from sendMsg(1) when it arrives.
        if(dayFragment[currentItem]!=null) {
            ((FieldSelectFragment) dayFragment[currentItem]).refresh();
            // Price tips are replaced only when this day's status is already present.
            if(((FieldSelectFragment) dayFragment[currentItem]).getGlDayStatus() != null)
                adapter_listView_price_tip.refreshPriceTip(currentItem,((FieldSelectFragment) dayFragment[currentItem]).getGlDayStatus().getFiledPeriodPrices());
        }
    }

    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_post_order:
                if(glField.getChargeType() == 0){//0：详细时间收费；1：笼统时间收费
                    // Submission needs a checked day, at least one checked slot on it and a
                    // positive count.
                    if(glDayStatus == null || !isAnyChecked(glDayStatus.getHalfHourStatus()) || select_num==0) {
                        Toast.makeText(getApplicationContext(), "请选择场地及数量", Toast.LENGTH_SHORT).show();
                    }else{
                        GlOrder glOrder = new GlOrder();
                        glOrder.setShopOrActivityId(glField.getShopId());
                        glOrder.setOrderType((short) 0);//订单类型
                        glOrder.setOrderPayMethodId((short) 1);//支付方式
                        glOrder.setOrderRemark(et_remark.getText().toString());//订单备注
                        glOrder.setOrderAmount(select_num);//订单总数
                        // The booked time spans the first through the last checked half-hour index
                        // on the active day; e.g. slots 4, 5 and 6 checked give 4..6.
                        GlOrderField glOrderField = new GlOrderField(glField.getFieldId(), glDayWeekList.get(currentActivePosition).getDate(), getFirstCheckedPosition(glDayStatus.getHalfHourStatus()), getLastCheckedPosition(glDayStatus.getHalfHourStatus()), select_num);
                        // Cleared before adding so the order carries exactly one field entry.
                        glOrder.getOrderField().clear();
                        glOrder.getOrderField().add(glOrderField);
                        CallLiteHttpPostShopOrder(glOrder);
                    }
                }else if(glField.getChargeType() == 1){//0：详细时间收费；1：笼统时间收费
                    if(select_num==0) {
                        Toast.makeText(getApplicationContext(), "请选择数量", Toast.LENGTH_SHORT).show();
                    }else{
                        GlOrder glOrder = new GlOrder();
                        glOrder.setShopOrActivityId(glField.getShopId());
                        glOrder.setOrderType((short) 0);//订单类型
                        glOrder.setOrderPayMethodId((short) 1);//支付方式
                        glOrder.setOrderRemark(et_remark.getText().toString());//订单备注
                        glOrder.setOrderAmount(select_num);//订单总数
                        // Count-based orders carry no date or time range, only the field id and
                        // the number.
                        GlOrderField glOrderField = new GlOrderField();
                        glOrderField.setFieldId(glField.getFieldId());
                        glOrderField.setFieldNum(select_num);
                        glOrder.getOrderField().clear();
                        glOrder.getOrderField().add(glOrderField);
                        CallLiteHttpPostShopOrder(glOrder);
                    }
                }
                break;
            case R.id.bt_add:
                // Increments only below the cap; a type 0 field with nothing checked has a cap of
                // 0, so nothing happens.
                if(select_num<max_selectable) {
                    select_num++;
                    if(glField.getChargeType() == 0){//0：详细时间收费；1：笼统时间收费
                        // Recomputes the cap and total; setLeftFieldCount may also clamp
                        // select_num back down.
                        if(glDayStatus!=null) setLeftFieldCount(glDayStatus.getHalfHourStatus());
                    }else if(glField.getChargeType() == 1){//0：详细时间收费；1：笼统时间收费
                        setInfoByCount(glField);
                    }
                }
                break;
            case R.id.bt_min:
                // Decrements only while above 1, so a positive count never drops below 1 here;
                // only setLeftFieldCount can reset it to 0.
                if(select_num>1) {
                    select_num--;
                    if(glField.getChargeType() == 0){//0：详细时间收费；1：笼统时间收费
                        if(glDayStatus!=null) setLeftFieldCount(glDayStatus.getHalfHourStatus());
                    }else if(glField.getChargeType() == 1){//0：详细时间收费；1：笼统时间收费
                        setInfoByCount(glField);
                    }
                }
                break;
        }
    }

    /**
     * Maps each pager position to its tab label and to a lazily created day fragment.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
        public MyAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return nextDays.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if(convertView == null){
                convertView = inflate.inflate(R.layout.tab_field_peroid,container,false);
            }
            TextView textView = (TextView) convertView;
            // The modulo keeps the index inside the seven labels.
            textView.setText(nextDays[position % nextDays.length]);
            textView.setPadding(20,2,20,2);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if(dayFragment[position] == null){
                // Each fragment gets this activity as its callback, its position, the field id and
                // that day's date.
                dayFragment[position] = new FieldSelectFragment(PostShopOrderActivity.this,position,glField.getFieldId(),glDayWeekList.get(position).getDate());
            }
            return dayFragment[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed whenever the adapter's
            // data set is reported changed.
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getCurrentFragment() {
            return super.getCurrentFragment();
        }
    }

    /**
     * GETs the day list at the base URL plus the path segments, parsed as List<GlDayWeek>.
     */
    public void CallLiteHttpGetNextSevenDay(){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glfield");
        path.add("getNextSevenDay");
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result, Response response) {
                super.onSuccess(result, response);
                glDayWeekList = (List<GlDayWeek>)result;
                // A null body leaves the screen without days.
                if(glDayWeekList == null) return;
                for(int i=0;i<glDayWeekList.size();i++) {
                    // E.g. a date on the 15th with weekday 4 gives the label "15\n周三"; this relies
                    // on the list holding no more than seven days.
                    String dw = TimeFormat.getDayOfMonth(glDayWeekList.get(i).getDate()) + "\n" + weekday[glDayWeekList.get(i).getWeekday()-1];
                    nextDays[i] = dw;
                }
                // The adapter is created only after nextDays is filled, so the tabs read complete
                // labels.
                myAdapter = new MyAdapter(getSupportFragmentManager());
                indicatorViewPager.setAdapter(myAdapter);
            }
            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // A 401 shows a timeout toast and opens the login screen in a new task; any other
                // status code is dropped without a message, and no status at all shows a server
                // error toast.
                if(null != response.getHttpStatus()){
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(),"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                }
            }
        };
        //提交异步http 请求
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, null, new TypeToken<List<GlDayWeek>>() {}.getType(), httpListener);
    }

    /**
     * POSTs the order as the request body and parses the response as a GlOrder.
     */
    public void CallLiteHttpPostShopOrder(GlOrder glOrder){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glorder");
        path.add("postOrder");
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result, Response response) {
                super.onSuccess(result, response);
                GlOrder returnOrder = (GlOrder)result;
                // Only a returned non-empty order id counts as success and opens the order list;
                // otherwise nothing is shown.
                if(returnOrder.getOrderId() != null && !returnOrder.getOrderId().equals("")){
                    Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), OrderListActivity.class);
                    startActivity(intent);
                }
            }
            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                if(null != response.getHttpStatus()){
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(),"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                }
            }
        };
        //提交异步http 请求
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glOrder, GlOrder.class, httpListener);
    }

    @Override
    public void sendMsg(int msg, int position, Object content) {
        switch (msg){
            case CHECK_OPERATION://切换选择时间段fragment，清除其他未选的fragment已选table
                // Checking slots on one day makes that day active and clears the checks on every
                // other created day, so an order covers a single date.
                currentActivePosition = position;
                clearOtherTables(position);
                glDayStatus = (GlDayStatus)content;
                // Recomputes the cap, the clamped count and the total from the newly checked
                // slots.
                setLeftFieldCount(glDayStatus.getHalfHourStatus());
                break;
            case LOAD_FINISH://收到价格提示信息
                // Tips are applied only if the loading day is the one on screen; other days get
                // theirs when the user switches to them.
                if(position == currentSelectedPosition)
                    adapter_listView_price_tip.refreshPriceTip(currentSelectedPosition,((GlDayStatus)content).getFiledPeriodPrices());
                break;
        }
    }

    /**
     * Skips the selected day and any day whose fragment has not been created yet.
     */
    public void clearOtherTables(int selectPosition){
        for(int i=0;i<dayFragment.length;i++){
            if(i!=selectPosition && dayFragment[i]!=null){
                ((FieldSelectFragment) dayFragment[i]).clearTable();
            }
        }
    }

    //按预约次数计算合计价格
    public void setInfoByCount(GlField glField){
        // E.g. a per-time price of 30.0 with select_num 3 shows "￥90.0".
        tv_total_price.setText("￥"+df.format(glField.getPricePerTime()*select_num));
        tv_selected_num.setText(select_num+"");
    }

    //重新设置tab页“剩余数量”信息
    public void setLeftFieldCount(List<GlHalfHourStatus> glHalfHourStatusList){
        // Integer.MAX_VALUE acts as a sentinel meaning no slot is checked; for checked slots it
        // drops to the smallest remaining count.
        int count = Integer.MAX_VALUE;//剩余可选择场地的最少数量
        double price = 0;

        // E.g. checked slots with counts 5, 3 and 4 and prices 20, 20 and 25 give count 3 and
        // price 65.
        for(int i=0;i<glHalfHourStatusList.size();i++){
            if(glHalfHourStatusList.get(i).isChecked()){
                count = Math.min(glHalfHourStatusList.get(i).getCount(),count);
                price = price + glHalfHourStatusList.get(i).getPrice();
            }
        }
        // With nothing checked, the cap and the count reset to 0 and the availability text is
        // cleared.
        if(count==Integer.MAX_VALUE){
            max_selectable = 0;
            tv_left_field.setText("");
            select_num = 0;
            tv_selected_num.setText(select_num + "");
        }else{
            max_selectable = count;
            tv_left_field.setText("当前所选时间段共有" + max_selectable + "片场地可用");
            // Lowers select_num to the new cap but never raises it; e.g. 4 becomes 3 with a cap of
            // 3, for a total of 3 * 65 = "￥195.0".
            select_num = Math.min(max_selectable, select_num);
            tv_selected_num.setText(select_num + "");
        }
        selected_unit_price = price;
        tv_total_price.setText("￥" + df.format(select_num*price));
    }

    /**
     * Index of the earliest checked slot, or -1 when none is checked.
     */
    public int getFirstCheckedPosition(List<GlHalfHourStatus> glHalfHourStatusList){
        int position = -1;
        for(int i=0;i<glHalfHourStatusList.size();i++){
            if(glHalfHourStatusList.get(i).isChecked()){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Scans the whole list, so it returns the index of the latest checked slot, or -1 when none is
     * checked.
     */
    public int getLastCheckedPosition(List<GlHalfHourStatus> glHalfHourStatusList){
        int position = -1;
        for(int i=0;i<glHalfHourStatusList.size();i++){
            if(glHalfHourStatusList.get(i).isChecked()){
                position = i;
            }
        }
        return position;
    }

    /**
     * Stops at the first checked slot; an empty list yields false.
     */
    public boolean isAnyChecked(List<GlHalfHourStatus> glHalfHourStatusList){
        boolean result = false;
        for(int i=0;i<glHalfHourStatusList.size();i++){
            if(glHalfHourStatusList.get(i).isChecked()){
                result = true;
                break;
            }
        }
        return result;
    }
}
