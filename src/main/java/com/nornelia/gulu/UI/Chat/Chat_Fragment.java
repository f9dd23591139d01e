/*
 * Shows the messages tab with a contacts entry. The entry opens FriendListActivity when a user is
 * saved in shared preferences and the login screen otherwise.
 */
package com.nornelia.gulu.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;

/**
 * 信息页：通讯录入口。Needs a saved user, otherwise it opens the login screen like MyCenter_Fragment.
 */
public class Chat_Fragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the contacts row is wired to this fragment's onClick.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat, null);
        //通讯录
        ((RelativeLayout) view.findViewById(R.id.rl_friend_list)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_friend_list:
                // Checked on every tap rather than once, so a login made after the view was
                // created takes effect on the next tap.
                if (SharedPreferencesUtils.isUserSaved(getActivity())) {
                    intent.setClass(getActivity(), FriendListActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
