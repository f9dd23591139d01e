/*
 * Builds a full-width popup from the popup_select_pic layout. Both photo buttons go to the
 * caller's one listener, which tells them apart by view id, and the cancel button dismisses the
 * popup. The constructor only configures the popup; the caller still has to show it.
 */
package com.nornelia.gulu.MyView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nornelia.gulu.R;

/**
 * 底部弹出的选择图片框："拍照"、"从相册选择" 的点击交给传入的监听（按 id 区分），"取消" 关闭弹框
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
        menuView.findViewById(R.id.bt_take_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.bt_pick_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.bt_cancel_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a tap outside or the back key
        // closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
