/*
 * Shows an activity's pictures as a list with one image per row, drawn from a list the caller
 * passes in; nothing is fetched here.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornelia.gulu.DataHandle.Entities.GlActivityImage;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Act_Pics extends BaseAdapter {
    private Context context;
    private List<GlActivityImage> glActivityImageList= new ArrayList<>();
    DecimalFormat df = new DecimalFormat("#####0.0");
    public Adapter_ListView_Act_Pics(Context context, List<GlActivityImage> glActivityImageList) {
        this.context = context;
        // The caller's list is held by reference and must not be null, since getCount reads its
        // size.
        this.glActivityImageList = glActivityImageList;
    }

    @Override
    public int getCount() {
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

    /**
     * Caches the row's single ImageView in the row's tag, so recycled rows skip the lookup.
     */
    public class HolderView {
        private ImageView pic_item;
    }
    @Override
    public View getView(final int position, View currentView, ViewGroup parent) {
        HolderView holderView;
        final GlActivityImage image = glActivityImageList.get(position);
        if (currentView == null) {
            holderView = new HolderView();
            currentView = LayoutInflater.from(context).inflate(R.layout.adapter_act_pics, null);
            holderView.pic_item = (ImageView)currentView.findViewById(R.id.pic_item);
            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }
        // The tag is set and the image requested on every bind, so a recycled row always reloads
        // its picture. The false argument to ImageViewAware turns off use of the view's measured
        // size.
        holderView.pic_item.setTag(UrlStore.PIC_URL + image.getImageUrl());
        ImageAware iaw = new ImageViewAware(holderView.pic_item, false);
        ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + image.getImageUrl(), iaw, UIL_Options.getDisplayImageOptions(R.drawable.pc_image, R.drawable.pc_image, R.drawable.pc_image));
        return currentView;
    }

}
