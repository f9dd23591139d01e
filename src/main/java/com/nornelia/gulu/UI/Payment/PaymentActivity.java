/*
 * Reads an order passed as JSON under the "Order" extra and shows its name, id and price. The pay
 * button asks the server for a WeChat prepay id for that order id. On result code 200 a PayReq is
 * built from the returned id and sent through the WeChat API. Any other result code shows the
 * server's result text, and an HTTP 401 failure opens the login screen. glOrder is the only shared
 * state: initView sets it once and onClick reads it.
 */
package com.nornelia.gulu.UI.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.wxapi.WXConstants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付：显示订单，向服务器取预支付单号，再把支付请求交给微信；结果由 WXPayEntryActivity 显示。
 */
public class PaymentActivity extends SlideBackActivity implements View.OnClickListener {

    private GlOrder glOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("支付");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras glOrder stays null, so the order fields keep their layout text and
            // the pay button does nothing.
            glOrder = GsonUtils.string2Object(bundle.getString("Order", ""), new TypeToken<GlOrder>() {
            });
        }
        if (glOrder != null) {
            super.setTextViewText(R.id.tv_name, glOrder.getShopOrActivityName());
            super.setTextViewText(R.id.tv_order_id, "订单号：" + glOrder.getOrderId());
            super.setTextViewText(R.id.tv_order_price, "¥" + glOrder.getOrderPrice());
        }
        Button bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_pay:
                // A missing order makes the click a no-op rather than sending a request with no
                // id.
                if (glOrder != null) {
                    CallLiteHttpGetPrePayId(glOrder.getOrderId());
                }
                break;
            default:
                break;
        }
    }

    public void CallLiteHttpGetPrePayId(String orderId) {
        ArrayList<String> path = new ArrayList<>();
        path.add(UrlStore.PATH_ORDER);
        path.add(UrlStore.METHOD_GET_WECHAT_PREPAY_ID);
        Map<String, String> header = new HashMap<>();
        // The order id travels as the OrderId request header, while CombineURL joins the two path
        // segments onto BASE_URL.
        header.put("OrderId", orderId);
        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse wsResponse, Response<WsResponse> response) {
                super.onSuccess(wsResponse, response);
                // The result field carries two meanings: on 200 it is the prepay id, otherwise it
                // is the message shown in the toast.
                if (wsResponse.getResultcode() == 200) {
                    IWXAPI api = WXAPIFactory.createWXAPI(PaymentActivity.this, WXConstants.APP_ID);
                    // The app id is registered before sendReq, and the same id is also set on the
                    // request itself.
                    api.registerApp(WXConstants.APP_ID);
                    PayReq req = new PayReq();
                    req.appId = WXConstants.APP_ID;
                    req.prepayId = wsResponse.getResult();
                    req.packageValue = "Sign=WXPay";
                    // Milliseconds are turned into whole seconds by integer division, for example
                    // 1700000000123 ms becomes "1700000000".
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    api.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<WsResponse> response) {
                super.onFailure(e, response);
                // The HTTP status can be absent when no response arrived, so it is checked for
                // null first; failures other than 401 only reach the superclass handler.
                if (response.getHttpStatus() != null && response.getHttpStatus().getCode() == 401) {
                    Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        // A GET with headers and no body; the reply is parsed into WsResponse and handled by the
        // listener above.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), header, null, WsResponse.class, httpListener);
    }
}
