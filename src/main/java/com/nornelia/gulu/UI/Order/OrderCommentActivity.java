/*
 * Lets the user rate a finished order with one to five stars plus text, and posts the result as a
 * GlComment. The order arrives as JSON under the "Order" extra. Each star tap stores a zero-based
 * rank and redraws the stars. The submit action sends rank + 1 together with the order id and the
 * text. A result code of 200 closes the screen, a 304 shows the server's message, and an HTTP 401
 * opens the login screen.
 */
package com.nornelia.gulu.UI.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlComment;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;

public class OrderCommentActivity extends SlideBackActivity implements View.OnClickListener {

    private GlOrder glOrder;
    /**
     * Filled from the parallel id array below, so star i is the view with iv_star_id[i].
     */
    private ImageView[] iv_star = new ImageView[5];
    private int[] iv_star_id = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
    /**
     * Zero-based, so the default 4 means five stars are submitted if the user never taps a star.
     */
    private int rank = 4;
    private EditText et_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("评价");
        super.setRightActionName("提交");
        super.enableRightAction(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // glOrder stays null when the intent has no extras, and the submit action dereferences
            // it, so callers must pass the "Order" extra.
            glOrder = GsonUtils.<GlOrder>string2Object(bundle.getString("Order", ""), new TypeToken<GlOrder>() {
            });
        }

        et_comment = (EditText) findViewById(R.id.et_comment);
        for (int i = 0; i < iv_star.length; i++) {
            iv_star[i] = (ImageView) findViewById(iv_star_id[i]);
        }

        for (int i = 0; i < iv_star.length; i++) {
            // A per-iteration final copy, because the anonymous listener can only capture
            // effectively final locals and the loop counter changes.
            final int finalI = i;
            iv_star[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping the third star gives finalI 2, so rank becomes 2, stars 0
                    // to 2 get the filled drawable, stars 3 and 4 get the empty one, and 3 is
                    // submitted.
                    rank = finalI;
                    // All five stars are reset first, so choosing a lower star after a higher one
                    // clears the stars above it.
                    for (int j = 0; j < iv_star.length; j++) {
                        iv_star[j].setImageResource(R.drawable.eva_star_);
                    }

                    for (int j = 0; j <= finalI; j++) {
                        iv_star[j].setImageResource(R.drawable.eva_star);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Passes the click to the base activity first; only the right action is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_right_action:
                GlComment glComment = new GlComment();
                glComment.setOrderId(glOrder.getOrderId());
                // Converts the zero-based rank to the one-to-five scale the comment carries.
                glComment.setRank((short) (rank + 1));
                glComment.setCommentContent(et_comment.getText().toString());
                CallLiteHttpPostComment(glComment);
                break;
            default:
                break;
        }
    }

    public void CallLiteHttpPostComment(GlComment glComment) {
        // The two segments are joined onto BASE_URL by CombineURL to form the post endpoint.
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glcomment");
        path.add("postComment");
        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse wsResponse, Response response) {
                super.onSuccess(wsResponse, response);
                // Only 200 and 304 give feedback; any other result code leaves the screen open
                // with no message.
                switch (wsResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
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
                // A null status means no HTTP response came back, and then nothing is shown to the
                // user.
                if (response.getHttpStatus()!=null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            // The login screen is started without finishing this activity, so it
                            // is still there after login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // No headers are sent; the comment is the request body, and the reply is parsed as
        // WsResponse.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glComment, WsResponse.class, httpListener);
    }


}
