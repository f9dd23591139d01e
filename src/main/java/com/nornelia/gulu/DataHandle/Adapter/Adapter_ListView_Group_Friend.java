/*
 * Lists a user's friend relations, either current friends or pending requests depending on the
 * type passed in, with an avatar, a nickname and a checkbox on each row. refresh sends a GET to
 * the endpoint chosen by type. Each returned relation is formatted against userId, added to the
 * shared UserInfoInstance cache, and the rows are redrawn. The checkbox state lives on each
 * relation object, so callers can read the choices back through getGlFriendRelationList.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.utils.UserInfoInstance;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Group_Friend extends BaseAdapter{
    /**
     * CURRENT_FRIEND and PENDING_FRIEND each select an endpoint in CallLiteHttpGetFriendList; for
     * any other type value, only the first path segment is added.
     */
    public static final  int BLOCK_FRIEND = -9999;
    public static final  int CURRENT_FRIEND = 0;
    public static final int PENDING_FRIEND = 1;
    private Context context;
    private Activity activity;
    private List<GlFriendRelation> glFriendRelationList= new ArrayList<>();
    private int type;
    /**
     * Passed to format on every fetched relation before the rows are shown.
     */
    private int userId;
    private boolean selectable = false;

    public Adapter_ListView_Group_Friend(Context context, Activity activity,int type,int userId){
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.userId = userId;
    }

    /**
     * Same as the first constructor, but also sets selectable.
     */
    public Adapter_ListView_Group_Friend(Context context, Activity activity,int type,int userId,boolean selectable){
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        this.selectable = selectable;
    }

    public void refresh(){
        CallLiteHttpGetFriendList();
    }

    @Override
    public int getCount() {
        return glFriendRelationList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GlFriendRelation glFriendRelation = glFriendRelationList.get(i);
        HolderView holderView;
        // View-holder pattern: children are looked up once per inflated row and cached in the
        // row's tag.
        if (view == null){
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_listview_group_friend,null);
            holderView.iv_header = view.findViewById(R.id.iv_header);
            holderView.tv_nick_name = view.findViewById(R.id.tv_nick_name);
            holderView.cb_friend_choice = view.findViewById(R.id.cb_friend_choice);
            view.setTag(holderView);
        }else{
            holderView = (HolderView)view.getTag();
        }

        // Only reload the header image when its URL differs from the one already shown
        if (holderView.iv_header.getTag()==null || !holderView.iv_header.getTag().toString().equals(UrlStore.PIC_URL+glFriendRelation.getShowUser().getHeadImage())){
            // The full URL is stored in the tag so the next bind can compare against it. For
            // example, a recycled row whose tag already holds PIC_URL plus "a.png", rebound to a
            // relation with the same head image, skips displayImage; a different image reloads.
            holderView.iv_header.setTag(UrlStore.PIC_URL + glFriendRelation.getShowUser().getHeadImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glFriendRelation.getShowUser().getHeadImage(),holderView.iv_header,
                    UIL_Options.getDisplayImageOptions(R.drawable.pc_image,R.drawable.pc_image,R.drawable.pc_image));
        }
        holderView.tv_nick_name.setText(glFriendRelation.getShowUser().getNickName());


        // The new listener is attached before setChecked runs. If setChecked came first, a
        // recycled row's old listener would write this row's state onto the relation it showed
        // before.
        holderView.cb_friend_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                glFriendRelation.setChecked(b);
            }
        });

        holderView.cb_friend_choice.setChecked(glFriendRelation.isChecked());

        return view;
    }

    public class HolderView {
        private ImageView iv_header;
        private TextView tv_nick_name;
        private CheckBox cb_friend_choice;
    }

    /**
     * Returns the list the adapter itself renders, so the checked flags set by the rows can be
     * read from it.
     */
    public List<GlFriendRelation> getGlFriendRelationList() {
        return glFriendRelationList;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so for the rows to change.
     */
    public void setGlFriendRelationList(List<GlFriendRelation> glFriendRelationList) {
        this.glFriendRelationList = glFriendRelationList;
    }

    public void CallLiteHttpGetFriendList(){

        List<String> path = new ArrayList<>();
        path.add("entities.glfriendrelation");
        // The type picks the second path segment, either getFriendList or getPendingFriendList.
        switch (type){
            case CURRENT_FRIEND:
                path.add("getFriendList");
                break;
            case PENDING_FRIEND:
                path.add("getPendingFriendList");
                break;
        }

        HttpListener httpListener= new HttpListener<List<GlFriendRelation>>(){
            @Override
            public void onSuccess(List<GlFriendRelation> glFriendRelations, Response<List<GlFriendRelation>> response) {
                super.onSuccess(glFriendRelations, response);
                // A null response is an empty list.
                glFriendRelationList = glFriendRelations != null ? glFriendRelations : new ArrayList<GlFriendRelation>();
                if (glFriendRelationList!=null){
                    for(GlFriendRelation glFriendRelation: glFriendRelationList){
                        // Each relation is formatted with userId before it is cached and drawn, so
                        // getView and UserInfoInstance both see the formatted data.
                        glFriendRelation.format(userId);
                    }
                    UserInfoInstance.getInstance(context).appendByRelation(glFriendRelationList);
                    notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(HttpException e, Response<List<GlFriendRelation>> response) {
                // On failure the current list and rows are kept unchanged.
                super.onFailure(e, response);
            }
        };
        // A GET with no headers or body; the TypeToken keeps the List<GlFriendRelation> element
        // type for Gson.
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get,LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),null,null,
                new TypeToken<List<GlFriendRelation>>(){}.getType(),httpListener);
    }

}
