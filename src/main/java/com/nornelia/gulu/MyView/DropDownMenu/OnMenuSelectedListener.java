/*
 * Receives the popup list, the picked row and the column of a dropdown choice.
 */
package com.nornelia.gulu.MyView.DropDownMenu;

import android.view.View;

/**
 * 下拉菜单选中回调：RowIndex 为所选行，ColumnIndex 为菜单列
 */
public interface OnMenuSelectedListener {
    void onSelected(View listview, int RowIndex, int ColumnIndex);
}
