/*
 * Loads one order by the id in the "OrderId" extra and fills the detail text views from it. It
 * also sets up the right-hand action button according to the order status. The GET callback is the
 * only place that sets glOrder and enables the button, so onClick and refund depend on that load
 * having succeeded. A tap on the action is routed by status: status 0 opens PaymentActivity with
 * the order as JSON, statuses 1 and 2 ask to confirm a refund and then POST it, and status 3 opens
 * OrderCommentActivity. Both requests open the login screen on an HTTP 401 and show a server-error
 * toast when no response arrives.
 */
package com.nornelia.gulu.UI.Order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyView.CustomDialog;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Payment.PaymentActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends SlideBackActivity implements View.OnClickListener {

    private GlOrder glOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("订单详情");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The order is fetched only when extras are present; with none, the screen stays empty
            // and the action is never enabled here.
            CallLiteHttpGetOrder(bundle.getString("OrderId", ""));
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch but used only by the payment and comment branches.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_right_action:
                // Statuses 1 and 2 lead to the refund dialog; the button is enabled for them only
                // when the order was not paid offline.
                switch (glOrder.getOrderStatus()) {
                    case 0:
                        // The order is passed on as JSON, which OrderCommentActivity reads back
                        // from the same "Order" key.
                        bundle.putString("Order", GsonUtils.<GlOrder>entities2JsonString(glOrder));
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), PaymentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1:
                        refund(glOrder.getOrderId() + "");
                        break;
                    case 2:
                        refund(glOrder.getOrderId() + "");
                        break;
                    case 3:
                        bundle.putString("Order", GsonUtils.<GlOrder>entities2JsonString(glOrder));
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), OrderCommentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void CallLiteHttpGetOrder(String orderId) {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glorder");
        path.add("getOrder");
        // The order id goes in a request header rather than in the URL path.
        Map<String, String> Headers = new HashMap<>();
        Headers.put("OrderId", orderId);
        HttpListener httpListener = new HttpListener<GlOrder>() {
            @Override
            public void onSuccess(GlOrder o, Response response) {
                super.onSuccess(o, response);
                // Overwritten even with a null result, in which case none of the views below are
                // touched.
                glOrder = o;
                if (glOrder != null) {
                    setTextViewText(R.id.tv_shop_name, glOrder.getShopOrActivityName());
                    setTextViewText(R.id.tv_field_name, glOrder.getShopOrActivityName());
                    // Only the first entry of the order's field list is shown, so the list must
                    // have at least one element.
                    setTextViewText(R.id.tv_field_num, "X" + glOrder.getOrderField().get(0).getFieldNum());
                    setTextViewText(R.id.tv_field_price, "￥" + glOrder.getOrderPrice());
                    // An order day that converts to this fixed epoch string is shown as a
                    // pay-per-visit order instead of a dated slot.
                    if (TimeFormat.timeStampStringConvert(glOrder.getOrderField().get(0).getOrderDay()).equals("1970-01-01 08:00:00") || TimeFormat.timeStampStringConvert(glOrder.getOrderField().get(0).getOrderDay()).equals("1970-01-01 08:00:00")) {
                        setTextViewText(R.id.tv_time, "按次消费");
                    } else {
                        // Otherwise shows the date followed by the start and end times as
                        // hour:minute, joined by a dash.
                        setTextViewText(R.id.tv_time, TimeFormat.dateStringConvert(glOrder.getOrderField().get(0).getOrderDay()) + " " + TimeFormat.getHourMin(glOrder.getOrderField().get(0).getStartTime()) + "-" + TimeFormat.getHourMin(glOrder.getOrderField().get(0).getEndTime()));
                    }

                    setTextViewText(R.id.tv_order_id, "订单号码 : " + glOrder.getOrderId());
                    setTextViewText(R.id.tv_order_phone, "购买手机 : " + glOrder.getOrderMobile());
                    setTextViewText(R.id.tv_order_create_time, "下单时间 : " + TimeFormat.dateStringConvert(glOrder.getOrderCreateDate()));

                    // Method 0 is offline payment; 1 and 2 are both shown as online payment; any
                    // other value leaves the view unchanged.
                    switch (glOrder.getOrderPayMethodId()) {
                        case 0:
                            setTextViewText(R.id.tv_pay_method, "支付方式 : 线下支付");
                            break;
                        case 1:
                            setTextViewText(R.id.tv_pay_method, "支付方式 : 在线支付");
                            break;
                        case 2:
                            setTextViewText(R.id.tv_pay_method, "支付方式 : 在线支付");
                            break;
                        default:
                            break;
                    }

                    setTextViewText(R.id.tv_order_amount, "订单数量 : " + glOrder.getOrderAmount());
                    setTextViewText(R.id.tv_order_price, "订单总价 : ￥" + glOrder.getOrderPrice());
                    // Sets the status label and the action button together: 0 pay, 3 review, 1 and
                    // 2 refund, and no action for 4 and the negative closed or refunding states;
                    // unknown statuses change neither.
                    switch (glOrder.getOrderStatus()) {
                        case 0:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 待付款");
                            enableRightAction(true);
                            setRightActionName("立即付款");
                            break;
                        case -1:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 订单关闭");
                            enableRightAction(false);
                            setRightActionName("");
                            break;
                        case -2:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 退款中");
                            enableRightAction(false);
                            setRightActionName("");
                            break;
                        case -3:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 订单关闭有退款");
                            enableRightAction(false);
                            setRightActionName("");
                            break;
                        case 1:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 待接单");
                            // Orders paid offline (method 0) get no refund action, because nothing
                            // was paid through the app.
                            if (glOrder.getOrderPayMethodId() != 0) {
                                enableRightAction(true);
                                setRightActionName("发起退款");
                            } else {
                                enableRightAction(false);
                                setRightActionName("");
                            }
                            break;
                        case 2:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 待消费");
                            if (glOrder.getOrderPayMethodId() != 0) {
                                enableRightAction(true);
                                setRightActionName("发起退款");
                            } else {
                                enableRightAction(false);
                                setRightActionName("");
                            }
                            break;
                        case 3:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 待评价");
                            enableRightAction(true);
                            setRightActionName("立即评价");
                            break;
                        case 4:
                            setTextViewText(R.id.tv_order_status, "订单状态 : 订单完成");
                            enableRightAction(false);
                            setRightActionName("");
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // A null status means the request got no HTTP response; codes other than 401 are
                // ignored.
                if (response.getHttpStatus()!=null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // GET with the OrderId header and no body; the TypeToken lets the library parse the
        // generic reply into GlOrder.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<GlOrder>() {
        }.getType(), httpListener);
    }

    /**
     * Asks the server to refund the order, sending the id in a header and no body.
     */
    public void CallLiteHttpRefund(String orderId) {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glorder");
        path.add("refund");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("OrderId", orderId);
        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse wsResponse, Response response) {
                super.onSuccess(wsResponse, response);
                switch (wsResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        // Closes the detail screen on success rather than reloading the order.
                        finish();
                        break;
                    case 304:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                if (response.getHttpStatus()!=null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<WsResponse>() {
        }.getType(), httpListener);
    }

    /**
     * The orderId argument is not read; the confirm handler takes the id from glOrder when it is
     * clicked.
     */
    public void refund(String orderId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否发起退款？");
        builder.setTitle("提示");
        // The button set as positive is labelled cancel and only dismisses the dialog.
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The confirm label is on the negative button, which sends the refund and then dismisses
        // the dialog.
        builder.setNegativeButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CallLiteHttpRefund(glOrder.getOrderId() + "");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
