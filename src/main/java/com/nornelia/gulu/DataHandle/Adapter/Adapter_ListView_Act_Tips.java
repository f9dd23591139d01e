/*
 * Feeds a list view one text row per tip string: the count and items come straight from the list,
 * and each row view is inflated once and then reused with only its text replaced.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornelia.gulu.R;

import java.util.ArrayList;
import java.util.List;

/** One row per activity tip. */
public class Adapter_ListView_Act_Tips extends BaseAdapter {
    /**
     * Never null after construction, so getCount and getView need no null check.
     */
    private List<String> tips;
    private Context context;

    public Adapter_ListView_Act_Tips(Context context, List<String> tips) {
        this.context = context;
        // An empty activityTip parses to null
        this.tips = tips != null ? tips : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates against the parent to get its layout params but does not attach, since the
            // list view adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_act_tips, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tip)).setText(tips.get(position));
        return convertView;
    }
}
