/*
 * Feeds a list view one row per group name, showing the name and, below it, that group's tips from
 * the map joined into lines. The array fixes the row order and count, and the map is only looked
 * up by name.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornelia.gulu.R;

import java.util.List;
import java.util.Map;

/** One row per tip group: the group title above its tip lines. */
public class Adapter_ListView_Shop_Tip_Group extends BaseAdapter {
    private Context context;
    /**
     * Sets the row count and order; each entry must be a key of tips, because getView looks its
     * list up by this name.
     */
    private String[] groups;
    private Map<String, List<String>> tips;

    public Adapter_ListView_Shop_Tip_Group(Context context, String[] groups, Map<String, List<String>> tips) {
        this.context = context;
        this.groups = groups;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return groups.length;
    }

    @Override
    public Object getItem(int position) {
        return groups[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old texts until both setText calls below overwrite them.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_shop_tip_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tip_group)).setText(groups[position]);
        ((TextView) convertView.findViewById(R.id.tv_tips)).setText(TextUtils.join("\n", tips.get(groups[position])));
        return convertView;
    }
}
