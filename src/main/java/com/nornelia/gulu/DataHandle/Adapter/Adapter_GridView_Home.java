/*
 * Builds the home-page category grid from parallel arrays of image ids and names, drawn as three
 * columns with divider lines. Each cell click opens ShopListActivity, with a "Sport" extra chosen
 * by the cell's position.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Shop.ShopListActivity;

public class Adapter_GridView_Home extends BaseAdapter {
    /**
     * Sets the cell count; categoryName must be at least as long or getView throws.
     */
    private int[] picId;
    private String[] categoryName;
    private Context context;


    /**
     * Keeps the caller's arrays as given.
     */
    public Adapter_GridView_Home(Context context, int[] picId, String[] categoryName) {
        this.context = context;
        this.picId = picId;
        this.categoryName = categoryName;
    }

    @Override
    public int getCount() {
        return picId.length;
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
        final Adapter_GridView_Home.HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_grid_home,null);
            holderView.iv_pic = (ImageView)convertView.findViewById(R.id.iv_adapter_grid_pic);
            holderView.tv_category = (TextView)convertView.findViewById(R.id.tv_category);
            holderView.rl_category = (RelativeLayout)convertView.findViewById(R.id.rl_category);
            holderView.line_right = convertView.findViewById(R.id.line_right);
            holderView.line_bottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holderView);
        } else
        {
            holderView = (HolderView) convertView.getTag();
        }
        // Image and name are set on every bind because recycled cells may come from another
        // position.
        holderView.iv_pic.setImageResource(picId[position]);
        holderView.tv_category.setText(categoryName[position]);
        // The grid has three columns, so positions 2, 5, 8 and so on end a row and hide the right
        // divider.
        if((position+1)%3==0)
            holderView.line_right.setVisibility(View.GONE);
        else
            holderView.line_right.setVisibility(View.VISIBLE);

        //当position+3小于总数组的长度时，即这一行不是最后一行，显示底部分割线
        if(picId.length-position>3)
            holderView.line_bottom.setVisibility(View.VISIBLE);
        else  holderView.line_bottom.setVisibility(View.GONE);
        // The listener is set on the whole category layout, not just the image.
        holderView.rl_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // Positions 0 to 5 map to swimming, basketball, football, badminton, gym and
                // "all"; clicks on any later position do nothing.
                switch (position){
                    case 0:
                        bundle.putString("Sport", "游泳");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 1:
                        bundle.putString("Sport", "篮球");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 2:
                        bundle.putString("Sport", "足球");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 3:
                        bundle.putString("Sport", "羽毛球");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 4:
                        bundle.putString("Sport", "健身房");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 5:
                        bundle.putString("Sport", "全部");
                        intent.setClass(context, ShopListActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the cell's views in the view tag.
     */
    public class HolderView {
        private ImageView iv_pic;
        private TextView tv_category;
        private View line_right;
        private View line_bottom;
        private RelativeLayout rl_category;

    }
}
