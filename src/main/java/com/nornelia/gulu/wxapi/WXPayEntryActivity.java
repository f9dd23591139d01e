/*
 * Shows the result of a WeChat payment. onCreate builds the views before it creates the API and
 * hands it the launching intent, because handleIntent can call onResp, which writes to
 * iv_pay_result. onNewIntent repeats this step when the activity is reused with a new intent. For
 * payment responses, errCode 0 shows the success image and opens the order list, and any other
 * code shows the failure image.
 */
package com.nornelia.gulu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Order.OrderListActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends SlideBackActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private ImageView iv_pay_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		initView();
		api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	public void initView() {
		super.setStatusBar();

		super.setBackIconEnable(true);

		super.setTitle("支付结果");

		iv_pay_result = (ImageView) findViewById(R.id.iv_pay_result);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// After this, getIntent returns the newest intent and not the one that first launched the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			// Responses of any other type leave the screen unchanged.
			if (resp.errCode == 0) {
				iv_pay_result.setImageResource(R.drawable.wechat_pay_success);
				Toast.makeText(getApplicationContext(), "支付成功",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), OrderListActivity.class);
				startActivity(intent);
			} else {
				iv_pay_result.setImageResource(R.drawable.wechat_pay_failure);
				Toast.makeText(getApplicationContext(), "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
