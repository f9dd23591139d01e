/*
 * Runs phone-number registration inside LoginRegisterActivity's container. The get-code button
 * checks the number and asks the server for an SMS code. The register button checks the terms box,
 * number, code and passwords, then posts a GlUser holding the number and the MD5Helper-processed
 * password, with the code in a header. A 200 from registration chains straight into a login
 * request with the same GlUser; when that login succeeds, the user is stored and the host activity
 * finishes. The get-code button's clickable state is shared by onClick and the request callbacks.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.MD5Helper;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.UseTerms.UseTermsActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Button bt_get_check;
    private CheckBox cb_use_terms;
    private EditText et_phoneNum;
    private EditText et_password;
    private EditText et_password_confirm;
    private EditText et_checkNO;
    private Button bt_registe;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance; the plain
        // constructor, as LoginRegisterActivity uses it, leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Tapping the terms text opens UseTermsActivity through onClick; the checkbox is read only
        // when registering.
        TextView tv_use_terms = (TextView) view.findViewById(R.id.tv_use_terms);
        tv_use_terms.setOnClickListener(this);
        cb_use_terms = (CheckBox) view.findViewById(R.id.cb_use_terms);

        // These views are kept as fields because onClick and the request callbacks read or change
        // them later.
        et_phoneNum = (EditText) view.findViewById(R.id.et_phoneNum);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);
        et_checkNO = (EditText) view.findViewById(R.id.et_checkNO);
        bt_get_check = (Button) view.findViewById(R.id.bt_get_check);
        bt_get_check.setOnClickListener(this);
        bt_registe = (Button) view.findViewById(R.id.bt_registe);
        bt_registe.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // All four fields are read on every click, whichever view was tapped; each check shows one
        // toast and breaks, so only the first failing check is reported.
        String phoneNum = et_phoneNum.getText().toString();
        String checknum = et_checkNO.getText().toString();
        String password = et_password.getText().toString();
        String passwordConfirm = et_password_confirm.getText().toString();
        switch (view.getId()) {
            case R.id.bt_get_check:
                // 判断手机号是否合法
                if (!(phoneNum.length() > 0)) {
                    Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Utils.isMobileNO(phoneNum)) {
                    Toast.makeText(getActivity(), "手机号码不合法", Toast.LENGTH_SHORT).show();
                    break;
                }
                CallLiteHttpGetSMSCheck(phoneNum);
                break;
            case R.id.bt_registe:
                // The checks run in this order: terms accepted, number non-empty and valid, code
                // non-empty, passwords equal, password at least six characters. So "abcdef"
                // confirmed as "abcdeg" fails as a mismatch, while "abc12" typed twice passes the
                // match and fails on length 5.
                if (!cb_use_terms.isChecked()) {
                    Toast.makeText(getActivity(), "注册需要阅读并同意咕噜使用协议", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 判断手机号是否合法
                if (!(phoneNum.length() > 0)) {
                    Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Utils.isMobileNO(phoneNum)) {
                    Toast.makeText(getActivity(), "手机号码不合法", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 判断验证码是否乱填
                if (!(checknum.length() > 0)) {
                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 判断两次输入的密码是否一致
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 判断密码长度是否合法
                if (password.length() < 6) {
                    Toast.makeText(getActivity(), "密码长度不得小于6位", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The password enters the GlUser already passed through MD5Helper.encryption, and
                // this one object is sent with both the register request and the later login
                // request.
                GlUser glUser = new GlUser();
                glUser.setPhoneNumber(phoneNum);
                glUser.setPassword(MD5Helper.encryption(password));
                CallLiteHttpRegister(glUser, checknum);
                break;
            case R.id.tv_use_terms:
                startActivity(new Intent(getActivity(), UseTermsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The button is disabled before sending, so further taps cannot start another request while
     * this one is pending; nothing here enables it again after a 200.
     */
    public void CallLiteHttpGetSMSCheck(String phoneNumber) {
        bt_get_check.setClickable(false);
        // 声明请求URI路径
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.gluser");
        path.add("getRegisteSMSCheck");
        // 声明请求Header参数
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("PhoneNumber", phoneNumber);
        // 调用请求的response监听器，本例为匿名类
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                WsResponse wsResponse = (WsResponse) object;
                // 304 means the number is already registered and 500 that the SMS could not be
                // sent; those two and any other non-200 code make the button clickable again so
                // the user can retry.
                switch (wsResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(false);
                        bt_get_check.setText("已发送");
                        bt_get_check.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        break;
                    case 304:
                        Toast.makeText(getActivity(), "用户已存在", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(true);
                        break;
                    case 500:
                        Toast.makeText(getActivity(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(true);
                        break;
                    default:
                        bt_get_check.setClickable(true);
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                bt_get_check.setClickable(true);
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // 根据请求参数成调用WebService
        LiteHttpRestfulWebService.CallWebService(getActivity(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null,
                WsResponse.class, httpListener);
    }

    /**
     * POSTs the GlUser as the body to "registe" with the code in the SmsCheck header. A 200
     * reports success and logs in at once, 304 means the number exists, 401 means a wrong code,
     * and other codes get no message.
     */
    public void CallLiteHttpRegister(final GlUser glUser, String smsCheck) {
        // 声明请求URI路径
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.gluser");
        path.add("registe");
        // 声明请求Header参数
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("SmsCheck", smsCheck);
        // 调用请求的response监听器，本例为匿名类
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                WsResponse wsResponse = (WsResponse) object;
                switch (wsResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                        // Logging in with the same GlUser relies on it still holding the processed
                        // password set in onClick.
                        CallLiteHttpLogin(glUser);
                        break;
                    case 304:
                        Toast.makeText(getActivity(), "注册失败，用户已存在", Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(getActivity(), "注册失败,验证码错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // 根据请求参数成调用WebService
        LiteHttpRestfulWebService.CallWebService(getActivity(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, glUser,
                WsResponse.class, httpListener);
    }

    /**
     * POSTs the GlUser to "login" with no headers; only result code 200 has an effect.
     */
    public void CallLiteHttpLogin(final GlUser glUser) {
        // 声明请求URI路径
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.gluser");
        path.add("login");
        // 调用请求的response监听器，本例为匿名类
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                WsResponse wsResponse = (WsResponse) object;
                switch (wsResponse.getResultcode()) {
                    case 200:
                        // The response arrives asynchronously, so the fragment may be detached and
                        // getActivity() null by then; in that case nothing is stored or finished.
                        if (getActivity() != null) {
                            SharedPreferencesUtils.setUserToShared(getActivity(), wsResponse);
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // 根据请求参数成调用WebService
        LiteHttpRestfulWebService.CallWebService(getActivity(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glUser,
                WsResponse.class, httpListener);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
