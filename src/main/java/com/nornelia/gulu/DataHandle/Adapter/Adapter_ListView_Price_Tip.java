/*
 * Lists the priced time periods for one selected position as rows of a time range followed by an
 * hourly price. The caller pushes a new period list through refreshPriceTip, and getView renders
 * each GlFieldPeriodPrice through a recycled HolderView.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelia.gulu.DataHandle.Entities.GlFieldPeriodPrice;
import com.nornelia.gulu.DataHandle.RESTful_Service.TimeFormat;
import com.nornelia.gulu.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Price_Tip extends BaseAdapter {
    private List<GlFieldPeriodPrice> glFieldPeriodPriceList = new ArrayList<>();
    private Context context;
    /**
     * -1 matches no real position, so the first refreshPriceTip call always loads its list.
     */
    private int current_position = -1;

    public Adapter_ListView_Price_Tip(Context context) {
        this.context = context;
    }

    // only refreshes when a different position is selected
    public void refreshPriceTip(int position, List<GlFieldPeriodPrice> glFieldPeriodPriceList) {
        // A second call with the same position but a different list does not replace the data.
        if (current_position != position) {
            current_position = position;
            // The caller's list is kept by reference, not copied.
            this.glFieldPeriodPriceList = glFieldPeriodPriceList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return glFieldPeriodPriceList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GlFieldPeriodPrice glFieldPeriodPrice = glFieldPeriodPriceList.get(position);
        HolderView holderView;

        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_price_tip, null);
            holderView.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            holderView.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // TimeFormat.getHourMin formats both ends of the range, and the unit price is multiplied
        // by 2.0 for the hourly figure; for example, a unit price of 30 shows as "60.0元/小时" after
        // the range.
        holderView.tv_nick_name.setText(TimeFormat.getHourMin(glFieldPeriodPrice.getPeriodStart())+"-"+TimeFormat.getHourMin(glFieldPeriodPrice.getPeriodEnd())+" "+glFieldPeriodPrice.getUnitPrice()*2.0+"元/小时");
        return convertView;
    }

    public class HolderView {
        private ImageView iv_header;
        private TextView tv_nick_name;
    }
}
