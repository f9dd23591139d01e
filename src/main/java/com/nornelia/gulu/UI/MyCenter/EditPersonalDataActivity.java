/*
 * Edits one field of the user's profile, chosen by the integer "Type" extra: 1 nickname, 2 real
 * name, 3 birthday, 4 gender. The user arrives as JSON in "UserData" and is deserialized into
 * glUser. Input widgets write each change straight into that object, and
 * CallLiteHttpUpdateUserData sends the whole object to the server with a PUT. Text and gender are
 * submitted from the right-hand action, while a birthday is submitted as soon as a date is picked.
 * The screen closes only when the server answers with result code 200.
 */
package com.nornelia.gulu.UI.MyCenter;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class EditPersonalDataActivity extends SlideBackActivity implements View.OnClickListener {

    //用户实体
    private GlUser glUser;

    /**
     * The field being edited. It stays 0 until read from the intent, and with 0 or any value above
     * 4 no case of the switches below matches, so nothing is shown or changed.
     */
    private int Type = 0;

    //省略部件
    private EditText et_data;
    private ImageView iv_clear_edit;
    private RadioGroup rg_sex;
    /**
     * Filled in the same order as rb_id, so index 0 is R.id.rb_male and index 1 is R.id.rb_female,
     * and that index is the gender value stored on the user.
     */
    private RadioButton[] rb_sex = new RadioButton[2];
    private int[] rb_id = new int[]{R.id.rb_male, R.id.rb_female};

    //日期选择对话框
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_data);
        // Created before initView because the birthday case loads the stored date into it to seed
        // the date picker.
        calendar = Calendar.getInstance();
        initView();
    }

    /*
    初始化
     */
    public void initView() {
        //初始化状态栏
        super.setStatusBar();
        //初始化返回键
        super.setBackIconEnable(true);
        //设置右边文本
        super.setRightActionName("提交");
        //使能右侧事件框
        super.enableRightAction(true);

        //初始化输入框
        et_data = (EditText) findViewById(R.id.et_data);
        et_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies each keystroke into the user object. Type and glUser are set from the
                // intent before setText in initView, so the initial text also passes through here
                // and writes back the same value.
                if (glUser != null) {
                    switch (Type) {
                        case 1:
                            glUser.setNickName(s.toString());
                            break;
                        case 2:
                            glUser.setRealName(s.toString());
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //清楚输入框
        iv_clear_edit = (ImageView) findViewById(R.id.iv_clear_edit);
        iv_clear_edit.setOnClickListener(this);

        //初始化性别选择
        for (int i = 0; i < rb_id.length; i++) {
            rb_sex[i] = (RadioButton) findViewById(rb_id[i]);
        }
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's position in rb_id and stores that position as the
                // gender; checking R.id.rb_female, for example, stores 1.
                for (int i = 0; i < rb_id.length; i++) {
                    if (rb_id[i] == checkedId) {
                        if (glUser != null)
                            glUser.setGender((short) i);
                    }
                }
            }
        });

        //设置标题并获取数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Type = bundle.getInt("Type", 0);
            glUser = GsonUtils.string2Object(bundle.getString("UserData", ""), new TypeToken<GlUser>() {

            });
            // The stored birthday string is normalized and turned into a Timestamp, so the
            // Calendar, and with it the picker's starting date, match the saved birthday.
            Timestamp birthday = GsonUtils.StringToTimeStamp(GsonUtils.timeStampStringConvert(glUser.getBirthDay()));
            calendar.setTime(birthday);
            switch (Type) {
                case 1:
                    super.setTitle("昵称");
                    (((RelativeLayout) findViewById(R.id.rl_edit_name)))
                            .setVisibility(View.VISIBLE);
                    et_data.setText(glUser.getNickName());
                    break;
                case 2:
                    super.setTitle("姓名");
                    (((RelativeLayout) findViewById(R.id.rl_edit_name)))
                            .setVisibility(View.VISIBLE);
                    et_data.setText(glUser.getRealName());
                    break;
                case 3:
                    //选择生日
                    super.setTitle("生日");
                    DatePickerDialog.OnDateSetListener mylistner = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (glUser != null) {
                                // DatePickerDialog counts months from 0, so 1 is added before
                                // formatting; picking 5 March 2020 passes "2020", "3" and "5". The
                                // new date is shown in a toast and saved at once, without the
                                // submit action.
                                glUser.setBirthDay(TimeFormat.setDate(glUser.getBirthDay(), year + "", monthOfYear + 1 + "", dayOfMonth + ""));
                                Toast.makeText(getApplicationContext(), GsonUtils.dateStringConvert(glUser.getBirthDay()), Toast.LENGTH_SHORT).show();
                                //提交修改
                                CallLiteHttpUpdateUserData(glUser);
                            }
                        }
                    };
                    // Calendar.MONTH is also 0-based, which is what the dialog expects, so no
                    // adjustment is needed on the way in.
                    new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mylistner, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case 4:
                    super.setTitle("性别");
                    (((RelativeLayout) findViewById(R.id.rl_sex)))
                            .setVisibility(View.VISIBLE);
                    // Pre-checks the button for the stored gender. This fires the checked-change
                    // listener, which stores the same value again; any value other than 0 or 1
                    // leaves both buttons unchecked.
                    switch (glUser.getGender()) {
                        case 0:
                            rb_sex[0].setChecked(true);
                            break;
                        case 1:
                            rb_sex[1].setChecked(true);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_edit:
                et_data.setText("");
                break;
            // The right-hand submit action sends the full user object, including any change
            // already made by the text watcher or the radio group.
            case R.id.rl_right_action:
                if (glUser != null) {
                    //提交修改
                    CallLiteHttpUpdateUserData(glUser);
                }
        }
    }

    /*
        提交修改用户数据
         */
    public void CallLiteHttpUpdateUserData(GlUser jxlUser) {
        // Path segments that CombineURL appends to UrlStore.BASE_URL.
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("updateUserData");
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse jxlResponse = (WsResponse) o;
                // Only 200 and 404 are handled; any other result code leaves the screen open with
                // no message.
                switch (jxlResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 404:
                        Toast.makeText(getApplicationContext(), "修改失败,用户不存在", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Only a 401 status is handled, by sending the user to log in again; other
                // statuses show nothing. When there is no HTTP status at all, a generic
                // server-error toast is shown.
                if (response.getHttpStatus() != null)
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            // Opens the login screen with FLAG_ACTIVITY_NEW_TASK; this screen is
                            // not finished and stays behind it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Sends jxlUser as the PUT body and parses the reply as WsResponse, which is the type
        // onSuccess casts it back to.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Put, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, jxlUser, WsResponse.class, httpListener);
    }
}
