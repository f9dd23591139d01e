/*
 * Collects feedback text and posts it as a GlFeedback to the feedback path under UrlStore.BASE_URL
 * through LiteHttpRestfulWebService. Blank input is rejected before any request is made. A result
 * code of 200 closes the screen, any other code shows the server's result text, and an HTTP 401
 * failure sends the user to the login screen.
 */
package com.nornelia.gulu.UI.FeedBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nornelia.gulu.DataHandle.Entities.GlFeedback;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;

import java.util.ArrayList;

/**
 * 意见反馈：把输入的文字提交给服务器。
 */
public class FeedbackActivity extends SlideBackActivity implements View.OnClickListener {

    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("意见反馈");

        et_feedback = (EditText) findViewById(R.id.et_feedback);
        Button bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_submit:
                // The text is trimmed first, so input of only spaces or newlines counts as empty
                // and nothing is sent.
                String content = et_feedback.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the content is set; every other GlFeedback field keeps the entity's
                // default.
                GlFeedback glFeedback = new GlFeedback();
                glFeedback.setContent(content);
                CallLiteHttpPostFeedback(glFeedback);
                break;
            default:
                break;
        }
    }

    public void CallLiteHttpPostFeedback(GlFeedback glFeedback) {
        // CombineURL joins these path segments onto BASE_URL in this order.
        ArrayList<String> path = new ArrayList<>();
        path.add(UrlStore.PATH_FEEDBACK);
        path.add(UrlStore.METHOD_POST_FEEDBACK);
        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse wsResponse, Response<WsResponse> response) {
                super.onSuccess(wsResponse, response);
                // A successful transport can still be refused: only a result code of 200 in the
                // body counts. With any other code the screen stays open, so the text can be
                // resubmitted.
                if (wsResponse.getResultcode() == 200) {
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<WsResponse> response) {
                super.onFailure(e, response);
                // The status can be absent when no HTTP response arrived, so it is checked for
                // null before its code is read.
                if (response.getHttpStatus() != null && response.getHttpStatus().getCode() == 401) {
                    Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                    // Only 401 is handled; any other failure shows nothing and leaves the screen
                    // open.
                    Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        // The feedback entity goes in as the request object, and the reply is read as a
        // WsResponse, the type the listener expects.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glFeedback, WsResponse.class, httpListener);
    }
}
