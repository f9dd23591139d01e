/*
 * Shows the images of an activity being edited as a grid, with an extra "add" cell always placed
 * last. Both the constructor and refreshPic copy the caller's list and then append a marker
 * GlActivityImage whose image property is -2000. getView tests that property to pick the
 * placeholder icon and to decide how touches behave. A tap on the add cell and a long press on a
 * real image are passed to the EditActPicListener, so the owning screen changes the list and hands
 * it back through refreshPic.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornelia.gulu.DataHandle.Entities.GlActivityImage;
import com.nornelia.gulu.DataHandle.Interface.EditActPicListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Activity.PublishNewActActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Adapter_GridView_Edit_Act_Pic extends BaseAdapter
{
    //正在编辑的活动的图片列表，列表末尾附加一个加号元素 GlActivityImage
    private List<GlActivityImage> glActivityImageList = new ArrayList<GlActivityImage>();

    /**
     * Used only to inflate each cell's layout.
     */
    private Context          context;
    /**
     * Receives the add and delete requests; the adapter itself never changes the list in response.
     */
    private EditActPicListener editActPicListener;

    // constructor
    // 注意传递来的 glActivityImageList 是不含有添加元素的
    public Adapter_GridView_Edit_Act_Pic(Context context, List<GlActivityImage> glActivityImageList, EditActPicListener editActPicListener)
    {
        this.context = context;
        this.editActPicListener = editActPicListener;
        // 先添加原有图片
        for (int i = 0; i < glActivityImageList.size(); i++)
        {
            // Items are copied into this adapter's own list, so appending the marker does not
            // alter the caller's list.
            this.glActivityImageList.add( glActivityImageList.get(i) );
        }
        // 最后通过设置属性标签，添加小加号
        this.glActivityImageList.add( new GlActivityImage(0, -1, "", (short)-2000) );
    }

    // 刷新图片列表并重新显示
    public void refreshPic(List<GlActivityImage> glActivityImageList)
    {
        // The old marker is cleared with everything else and appended again below, so exactly one
        // add cell stays at the end.
        this.glActivityImageList.clear();
        // 先添加原有图片
        for (int i = 0; i < glActivityImageList.size(); i++)
        {
            this.glActivityImageList.add( glActivityImageList.get(i) );
        }
        // 最后通过设置属性标签，添加小加号
        this.glActivityImageList.add( new GlActivityImage(0, -1, "", (short)-2000) );
        // 通知
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Includes the add cell, so an activity with no images still shows one cell.
        return glActivityImageList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The item is captured as final so the listeners below act on the image at this position
        // when the view was bound.
        final GlActivityImage glActivityImage = glActivityImageList.get(position);
        // use the holdView
        Adapter_GridView_Edit_Act_Pic.HolderView holderView;
        // convertView 仍旧是 null 需要创建 holderView 并且初始化 <br>
        if(convertView == null)
        {
            // 重新创建 HolderView
            holderView = new Adapter_GridView_Edit_Act_Pic.HolderView();
           // 创建加载条目视图
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_edit_act_pics, null);
            // 赋值
            holderView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            // 设置 tag
            convertView.setTag(holderView);
        }else
        {
            //convertView 已经是非空的了
            holderView = (Adapter_GridView_Edit_Act_Pic.HolderView) convertView.getTag();
        }

        // now the holderView is not null

        if(glActivityImage!=null)
        {
            //  special value
            if(glActivityImage.getImageProperty()!=-2000){
                // Real images load from PIC_URL plus the image's path, with the launcher icon
                // shown while loading, when empty and on failure.
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glActivityImage.getImageUrl(), holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            }
            else{
                // The add cell uses ac_add_image for the loading, empty and failure states, so it
                // shows the plus icon whatever the load returns.
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glActivityImage.getImageUrl(), holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.drawable.ac_add_image, R.drawable.ac_add_image, R.drawable.ac_add_image));

            }
        }

        // now set the OnClickListener
        holderView.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the following code will take effects only for the add element
                if(glActivityImage.getImageProperty()==-2000){
                    // Sends no image; the listener is expected to start picking a new picture.
                    editActPicListener.sendMsg(PublishNewActActivity.ACTIONO_ADD_PIC, null);
                }
            }
        });
        // setOnLongClickListener
        holderView.iv_pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the following code will take effects when this is not the last element
                // last one is some special '+++'
                boolean isRemove = false;
                // if position isn't the last, then delete it
                if(glActivityImage.getImageProperty()!=-2000){
                    isRemove = true;
                    // delete this element
                    editActPicListener.sendMsg(PublishNewActActivity.ACTIONO_DELETE_PIC, glActivityImage);
                }
                // Returning false for the add cell leaves the long press unconsumed, so Android
                // then runs the click handling on release.
                return isRemove;
            }
        });

        // finally return convertView
        return convertView;
    }

    /**
     * Caches the cell's ImageView in the view tag so recycled cells skip findViewById.
     */
    public class HolderView {
        public ImageView iv_pic;
    }

}
