/*
 * Confirms a one-unit order for an activity and posts it to the server. The activity id and price
 * come from the intent extras, and the amount, payment method and remark are fixed. Each resume
 * fetches the user's data and copies a valid phone number and a non-empty real name into both the
 * views and the pending GlOrder. The submit button sends the user to bind a phone or to fill in a
 * real name when either is missing. Only when both are present does it post the order. A 200 reply
 * opens MyActActivity, and a 304 reply shows the server's message.
 */
package com.nornelia.gulu.UI.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Activity.MyActActivity;
import com.nornelia.gulu.UI.LoginRegister.BindPhoneActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.MyCenter.EditPersonalDataActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 活动订单确认
 */
public class PostActOrderActivity extends SlideBackActivity implements View.OnClickListener{

    private TextView tv_order_amount,tv_order_price,tv_phone_number,tv_real_name;
    /**
     * Filled in step by step, first in initView and then in the user-data callback, and sent as
     * the POST body when the order is submitted.
     */
    private GlOrder glOrder = new GlOrder();
    /**
     * Stays null until the user-data request succeeds, and onClick does nothing while it is null.
     */
    private GlUser glUser;
    /**
     * Formats the price with at least one integer digit and exactly two decimals, for example 5
     * becomes "5.00" and 0.5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#####0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_act_order);
        initView();
    }
    public void initView()
    {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("活动订单");
        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        ((Button) findViewById(R.id.bt_post_order)).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the order type and activity id are never set and the price label keeps
        // its layout text.
        if (bundle != null)
        {
            glOrder.setOrderType((short) 1);
            // A missing key gives an id of 0, and likewise a missing price is shown as "￥0.00".
            glOrder.setShopOrActivityId(bundle.getInt("ActivityId",0));
            tv_order_price.setText("￥" + df.format(bundle.getDouble("ActivityPrice",0)));

        }
        // The amount is always 1, and the label is set to match it.
        glOrder.setOrderAmount(1);
        tv_order_amount.setText("1");
        glOrder.setOrderPayMethodId((short) 0);
        glOrder.setOrderRemark("");

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, and only the submit button is handled here.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.bt_post_order:
                if(glUser != null)
                {
                    // The phone number must be non-null and pass Utils.isMobileNO, otherwise the
                    // user is sent to the bind-phone screen.
                    if(glUser.getPhoneNumber() != null && Utils.isMobileNO(glUser.getPhoneNumber()))
                    {
                        // A null or empty real name opens the edit screen with Type 2 and the user
                        // data serialised as JSON.
                        if(glUser.getRealName() == null || glUser.getRealName().equals(""))
                        {
                            //转到信息修改页面
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(getApplicationContext(), EditPersonalDataActivity.class);
                            bundle.putInt("Type", 2);
                            bundle.putString("UserData", GsonUtils.entities2JsonString(glUser));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else
                        {
                            // These are the same checks the user-data callback uses before copying
                            // the phone and name into glOrder, so by this point the order carries
                            // both the mobile number and the consignee.
                            CallLiteHttpPostActivityOrder();
                        }

                    }
                    else
                    {
                        //转到绑定手机号页面
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),BindPhoneActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up a phone number or name entered on the bind or edit
        // screens opened from onClick.
        CallLiteHttpGetUserData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //获取用户数据
    public void CallLiteHttpGetUserData()
    {
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.gluser");
        path.add("getUserData");
        HttpListener httpListener = new HttpListener(){
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                // The response body is already deserialised as GlUser because GlUser.class is
                // passed as the result type.
                glUser = (GlUser) object;
                if (glUser != null)
                {
                    // Invalid or missing values leave both the label and the order field as they
                    // were before.
                    if(glUser.getPhoneNumber() != null && Utils.isMobileNO(glUser.getPhoneNumber()))
                    {
                        tv_phone_number.setText(glUser.getPhoneNumber());
                        glOrder.setOrderMobile(glUser.getPhoneNumber());
                    }
                    if (glUser.getRealName() != null && !glUser.getRealName().equals(""))
                    {
                        tv_real_name.setText(glUser.getRealName());
                        glOrder.setOrderConsignee(glUser.getRealName());
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Only a 401 gets a reaction, and any other code or a missing status leaves the
                // screen unchanged.
                if(response.getHttpStatus() != null)
                {
                    switch (response.getHttpStatus().getCode())
                    {
                        case 401:
                            Toast.makeText(getApplicationContext(),"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(),LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }

                }
            }
        };
        LiteHttpRestfulWebService.CallWebService
                (
                        getApplicationContext(),
                        HttpMethods.Get,
                        LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),
                        null,
                        null,
                        GlUser.class,
                        httpListener
                );
    }

    //提交活动订单
    public void CallLiteHttpPostActivityOrder()
    {
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glorder");
        path.add("postActivityOrder");
        HttpListener httpListener = new HttpListener(){
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                // The server's result code is read from the body, separately from the HTTP status
                // that onFailure handles.
                WsResponse wsResponse = (WsResponse) object;
                switch (wsResponse.getResultcode())
                {
                    case 200:
                        Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),MyActActivity.class);
                        startActivity(intent);
                        break;
                    case 304:
                        // For 304, the server's own result text is shown to the user, and any
                        // other code is ignored.
                        Toast.makeText(getApplicationContext(),wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                if(response.getHttpStatus() != null)
                {
                    switch (response.getHttpStatus().getCode())
                    {
                        case 401:
                            Toast.makeText(getApplicationContext(),"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(),LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }

                }
            }
        };
        // Uses POST with glOrder as the request body and WsResponse as the result type.
        LiteHttpRestfulWebService.CallWebService
                (
                        getApplicationContext(),
                        HttpMethods.Post,
                        LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),
                        null,
                        glOrder,
                        WsResponse.class,
                        httpListener
                );
    }

}
