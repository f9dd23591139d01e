/*
 * Drives the four-tab bottom bar of MainActivity and switches the fragment shown in
 * R.id.show_layout. Each tab's fragment is created and added the first time it is chosen. After
 * that, tabs are changed by hiding every known fragment and showing the chosen one, so fragments
 * are kept rather than rebuilt. The selected array decides which icon and colour each cell draws.
 * setCurrentFragment updates it and calls notifyDataSetChanged, so a click both switches the
 * content and redraws the bar.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Activity.Activity_Fragment;
import com.nornelia.gulu.UI.Chat.Chat_Fragment;
import com.nornelia.gulu.UI.Home.Home_Fragment;
import com.nornelia.gulu.UI.Home.MainActivity;
import com.nornelia.gulu.UI.MyCenter.MyCenter_Fragment;

public class Adapter_GridView_Tab extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * Each fragment field stays null until its tab is first chosen.
     */
    private Fragment home_fragment;
    private Fragment activity_fragment;
    private Fragment chat_fragment;
    private Fragment myCenter_fragment;
    private String[] tab_name = {"首页", "活动", "信息", "我的"};
    /**
     * select_on, select_off, tab_name and selected are all indexed by tab position 0 to 3.
     */
    private int[] select_on = {R.drawable.tab_index, R.drawable.tab_activ_, R.drawable.tab_message_, R.drawable.tab_my_};
    private int[] select_off = {R.drawable.tab_index_, R.drawable.tab_activ, R.drawable.tab_message, R.drawable.tab_my};
    /**
     * The first tab starts highlighted, but its fragment exists only once setCurrentFragment(0)
     * has run.
     */
    private boolean[] selected = {true, false, false, false};


    public Adapter_GridView_Tab(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        // Fixed at four to match the arrays above.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_grid_tab, null);
            holderView.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holderView.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            holderView.ll_tab = (LinearLayout) convertView.findViewById(R.id.ll_tab);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        holderView.tv_index.setText(tab_name[position]);
        // Chosen tabs use the on icon and an orange-red label; the others use the off icon and
        // grey.
        if (selected[position]) {
            holderView.iv_menu.setImageResource(select_on[position]);
            holderView.tv_index.setTextColor(Color.parseColor("#f93201"));
        } else {
            holderView.iv_menu.setImageResource(select_off[position]);
            holderView.tv_index.setTextColor(Color.parseColor("#666666"));

        }
        holderView.ll_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab already shown leaves the fragments alone and only redraws the
                // bar.
                setCurrentFragment(position);
            }
        });
        return convertView;
    }

    public void addFragment(Fragment fragment) {
        // Requires that the activity passed to the constructor is a MainActivity, or the cast
        // throws.
        FragmentTransaction ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.add(R.id.show_layout, fragment);
        ft.commit();
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Hides every fragment created so far, then shows the chosen one in one transaction.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        if (home_fragment != null)
            ft.hide(home_fragment);
        if (activity_fragment != null)
            ft.hide(activity_fragment);
        if (chat_fragment != null)
            ft.hide(chat_fragment);
        if (myCenter_fragment != null)
            ft.hide(myCenter_fragment);

        ft.show(fragment);
        // Allows state loss so a switch made after the activity has saved its state does not
        // throw.
        ft.commitAllowingStateLoss();
    }


    /**
     * Index must be 0 to 3; any other value skips the switch and then throws on selected[index].
     */
    public void setCurrentFragment(int index) {
        switch (index) {

            case 0:
                if (home_fragment == null) {
                    home_fragment = new Home_Fragment();
                    addFragment(home_fragment);
                    showFragment(home_fragment);
                } else if (home_fragment.isHidden()) {
                    showFragment(home_fragment);
                }
                break;
            case 1:
                if (activity_fragment == null) {
                    activity_fragment = new Activity_Fragment();
                    if (!activity_fragment.isHidden()) {
                        addFragment(activity_fragment);
                        showFragment(activity_fragment);
                    }
                } else if (activity_fragment.isHidden()) {
                    showFragment(activity_fragment);
                }
                break;
            case 2:
                if (chat_fragment == null) {
                    chat_fragment = new Chat_Fragment();
                    if (!chat_fragment.isHidden()) {
                        addFragment(chat_fragment);
                        showFragment(chat_fragment);
                    }
                } else if (chat_fragment.isHidden()) {
                    showFragment(chat_fragment);
                }
                break;
            case 3:
                if (myCenter_fragment == null) {
                    myCenter_fragment = new MyCenter_Fragment();
                    if (!myCenter_fragment.isHidden()) {
                        addFragment(myCenter_fragment);
                        showFragment(myCenter_fragment);
                    }
                } else if (myCenter_fragment.isHidden()) {
                    showFragment(myCenter_fragment);
                }
                break;
        }
        // Exactly one tab is left selected, and the redraw updates every cell's icon and colour.
        for (int i = 0; i < 4; i++) {
            selected[i] = false;
        }
        selected[index] = true;
        notifyDataSetChanged();
    }

    public class HolderView {
        private ImageView iv_menu;
        private TextView tv_index;
        private LinearLayout ll_tab;
    }
}
