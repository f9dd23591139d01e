/*
 * Lays out one equal-width title cell per menu column and opens a popup list under the whole bar
 * for the tapped column. setmMenuItems builds the cells from the current settings, so column
 * count, default titles, colours and arrows must be set before it. List options such as check
 * marks, selector and row limit are read each time a popup opens. mOpenColumn and mPopupWindow
 * track the single open popup, and mChecked keeps each column's selected row. A pick updates that
 * row and the title before the listener is told.
 */
package com.nornelia.gulu.MyView.DropDownMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单：一行 mMenuCount 个标题，点击标题在其下方弹出该列的选项列表（最多显示 mShowCount 行），
 * 选中后标题改为所选项并回调 OnMenuSelectedListener.onSelected(列表, 行, 列)
 */
public class DropDownMenu extends LinearLayout {

    private int mMenuCount;
    /**
     * Maximum visible rows in a popup; 0 or less lets the popup wrap all its rows.
     */
    private int mShowCount;
    private boolean mShowCheck;
    private boolean mShowDivider;
    private boolean mIsDebug;
    private int mMenuTitleTextColor = Color.BLACK;
    private int mMenuBackColor = Color.WHITE;
    private int mMenuPressedBackColor = Color.WHITE;
    private int mMenuPressedTitleTextColor = Color.BLACK;
    private int mMenuListBackColor = Color.WHITE;
    private int mMenuListSelectorRes;
    private int mUpArrow;
    private int mDownArrow;
    private int mArrowMarginTitle;
    private String[] mDefaultMenuTitle;
    private List<String[]> mMenuItems;
    private OnMenuSelectedListener mMenuSelectedListener;

    /**
     * These three arrays are indexed by column and are replaced together on each build, so their
     * lengths always match.
     */
    private TextView[] mTitles = new TextView[0];
    private View[] mCells = new View[0];
    private int[] mChecked = new int[0];
    private PopupWindow mPopupWindow;
    /**
     * Holds -1 while no popup is open; otherwise it holds the column whose popup is showing.
     */
    private int mOpenColumn = -1;

    public DropDownMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmMenuCount(int mMenuCount) { this.mMenuCount = mMenuCount; }

    public void setmShowCount(int mShowCount) { this.mShowCount = mShowCount; }

    public void setShowCheck(boolean showCheck) { this.mShowCheck = showCheck; }

    public void setShowDivider(boolean showDivider) { this.mShowDivider = showDivider; }

    public void setIsDebug(boolean isDebug) { this.mIsDebug = isDebug; }

    public void setmMenuTitleTextColor(int color) { this.mMenuTitleTextColor = color; }

    public void setmMenuBackColor(int color) { this.mMenuBackColor = color; }

    public void setmMenuPressedBackColor(int color) { this.mMenuPressedBackColor = color; }

    public void setmMenuPressedTitleTextColor(int color) { this.mMenuPressedTitleTextColor = color; }

    public void setmMenuListBackColor(int color) { this.mMenuListBackColor = color; }

    public void setmMenuListSelectorRes(int res) { this.mMenuListSelectorRes = res; }

    public void setmUpArrow(int res) { this.mUpArrow = res; }

    public void setmDownArrow(int res) { this.mDownArrow = res; }

    public void setmArrowMarginTitle(int margin) { this.mArrowMarginTitle = margin; }

    public void setMenuSelectedListener(OnMenuSelectedListener listener) { this.mMenuSelectedListener = listener; }

    public void setDefaultMenuTitle(String[] titles) {
        this.mDefaultMenuTitle = titles;
        // Called after the cells exist, this only changes the title text; mChecked is not
        // recalculated, so a check mark still follows the earlier title.
        for (int i = 0; i < mTitles.length && i < titles.length; i++) {
            mTitles[i].setText(titles[i]);
        }
    }

    public void setmMenuItems(List<String[]> items) {
        this.mMenuItems = items;
        buildTitles();
    }

    private void buildTitles() {
        removeAllViews();
        // Builds only as many columns as both limits allow: mMenuCount 3 with 2 item arrays builds
        // 2 columns.
        int count = Math.min(mMenuCount, mMenuItems.size());
        mTitles = new TextView[count];
        mCells = new View[count];
        mChecked = new int[count];
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int column = i;
            String[] items = mMenuItems.get(i);
            // A column's title is its default title when one exists at that index, else its first
            // item, else an empty string for an empty column.
            String title = mDefaultMenuTitle != null && i < mDefaultMenuTitle.length ? mDefaultMenuTitle[i]
                    : (items.length > 0 ? items[0] : "");
            mChecked[i] = -1;
            // The loop does not stop at a match, so with duplicate entries the last matching row
            // is the one checked; no match leaves -1.
            for (int r = 0; r < items.length; r++) {
                if (items[r].equals(title)) mChecked[i] = r;
            }
            // Dividers go only between cells, 1 px wide and 20 dp tall, so three columns get two
            // dividers.
            if (mShowDivider && i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.parseColor("#dddddd"));
                LayoutParams dlp = new LayoutParams(1, (int) (20 * density));
                dlp.gravity = Gravity.CENTER_VERTICAL;
                addView(divider, dlp);
            }
            FrameLayout cell = new FrameLayout(getContext());
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setCompoundDrawablePadding(mArrowMarginTitle);
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu(column);
                }
            };
            // Both the text and its cell open the menu, so a tap on the padding around the text
            // also works.
            tv.setOnClickListener(click);
            cell.setOnClickListener(click);
            int pad = (int) (10 * density);
            cell.setPadding(0, pad, 0, pad);
            cell.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Zero width with weight 1 gives every cell an equal share of the bar's width.
            addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTitles[i] = tv;
            mCells[i] = cell;
            showTitle(i, false);
        }
    }

    private void showTitle(int column, boolean open) {
        mTitles[column].setTextColor(open ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
        mTitles[column].setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? mUpArrow : mDownArrow, 0);
        mCells[column].setBackgroundColor(open ? mMenuPressedBackColor : mMenuBackColor);
    }

    private void openMenu(final int column) {
        // Taken before dismissing, because the old popup's dismiss listener can set mOpenColumn
        // back to -1. Tapping the open column therefore only closes it.
        boolean same = mOpenColumn == column;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (same) return;

        final String[] items = mMenuItems.get(column);
        final ListView listView = new ListView(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), mShowCheck
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(mMenuListBackColor);
        if (mMenuListSelectorRes != 0) listView.setSelector(mMenuListSelectorRes);
        if (mShowCheck) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Restores the remembered row so the check mark reopens on the last choice.
            if (mChecked[column] >= 0) listView.setItemChecked(mChecked[column], true);
        }

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only lists longer than mShowCount get a fixed height, taken from the first row's
        // measured height. Rows of 48 px with 1 px dividers and mShowCount 5 give (48 + 1) * 5 =
        // 245 px.
        if (mShowCount > 0 && items.length > mShowCount) {
            View row = adapter.getView(0, null, listView);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = (row.getMeasuredHeight() + listView.getDividerHeight()) * mShowCount;
        }

        // Focusable so it takes key events such as back; with outside touch enabled, a tap
        // elsewhere closes it.
        final PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(mMenuListBackColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showTitle(column, false);
                // Only the popup that is still current clears mOpenColumn, so a late dismissal of
                // an older popup cannot mark a newer open column as closed.
                if (mPopupWindow == popupWindow) {
                    mOpenColumn = -1;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChecked[column] = position;
                mTitles[column].setText(items[position]);
                if (mIsDebug) Log.d("DropDownMenu", "column " + column + " row " + position + " " + items[position]);
                // Dismissing first restores the title's closed colours and arrow, so the listener
                // runs with the menu already closed.
                popupWindow.dismiss();
                if (mMenuSelectedListener != null) {
                    mMenuSelectedListener.onSelected(listView, position, column);
                }
            }
        });

        mPopupWindow = popupWindow;
        mOpenColumn = column;
        showTitle(column, true);
        // Anchored below the whole bar rather than the tapped cell, so each column's list spans
        // the full width.
        popupWindow.showAsDropDown(this);
    }
}
