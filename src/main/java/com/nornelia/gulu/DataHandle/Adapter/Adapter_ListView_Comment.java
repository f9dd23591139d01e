/*
 * Lists the comments for one shop, five more at a time. The constructor requests the shop's
 * comments at once, sending the shop id and index as headers. The success callback replaces the
 * list, reports the total through the InteractionListener and shows the first page through
 * LoadMore. LoadMore and LocalReload then change how many rows getView draws, and Reload fetches
 * again with the same shop id and index.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlUserXComment;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_Comment extends BaseAdapter {

    /**
     * Ids of the five star images, in order from the first star.
     */
    private int[] id_star = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
    private List<GlUserXComment> glUserXCommentList = new ArrayList<>();
    DecimalFormat df = new DecimalFormat("#####0.0");
    /**
     * Number of rows shown so far. getCount takes the smaller of this and the list size.
     */
    private int currentCount = 0;
    private int step = 5;
    private Context context;
    /**
     * Kept with index so that Reload can repeat the constructor's request.
     */
    private int shopId;
    private int index;
    private InteractionListener interactionListener;


    public Adapter_ListView_Comment(Context context, int shopId, int index, InteractionListener interactionListener) {
        super();
        this.context = context;
        this.shopId = shopId;
        this.index = index;
        this.interactionListener = interactionListener;

        // The request starts from the constructor, so rows appear once the reply arrives, with no
        // separate call needed.
        CallLiteHttpGetCommentList(shopId + "", index + "");
    }


    @Override
    public int getCount() {
        return Math.min(currentCount, glUserXCommentList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public class HolderView {
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_content;
        /**
         * Private, but getView can still reach it because the outer class can access its inner
         * class's private members.
         */
        private ImageView[] iv_star = new ImageView[5];
    }


    @Override
    public View getView(int position, View currentView, final ViewGroup parent) {
        GlUserXComment glUserXComment = glUserXCommentList.get(position);
        HolderView holderView;

        if (currentView == null) {
            holderView = new HolderView();

            currentView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_comment, null);

            holderView.iv_pic = (ImageView) currentView.findViewById(R.id.iv_pic);
            holderView.tv_name = (TextView) currentView.findViewById(R.id.tv_name);
            holderView.tv_time = (TextView) currentView.findViewById(R.id.tv_time);
            holderView.tv_content = (TextView) currentView.findViewById(R.id.tv_content);

            for (int i = 0; i < id_star.length; i++) {
                holderView.iv_star[i] = (ImageView) currentView.findViewById(id_star[i]);
            }
            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }

        // Same URL-tag check as for images elsewhere: the avatar is loaded only when the URL
        // recorded on the view differs from this comment's, so a recycled row already showing this
        // avatar starts no new load.
        if (!(holderView.iv_pic.getTag() != null && holderView.iv_pic.getTag().toString().equals(UrlStore.PIC_URL + glUserXComment.getHeadImage()))) {
            holderView.iv_pic.setTag(UrlStore.PIC_URL + glUserXComment.getHeadImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glUserXComment.getHeadImage(), holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }
        holderView.tv_name.setText(glUserXComment.getRealName());
        holderView.tv_time.setText(GsonUtils.dateStringConvert(glUserXComment.getCommentDate()));
        holderView.tv_content.setText(glUserXComment.getCommentContent());

        // Star i is filled when i is below the rank. Rank 3 fills stars 0 to 2 and empties 3 and
        // 4; rank 0 empties all five, and a rank of 5 or more fills all five.
        for (int i = 0; i < holderView.iv_star.length; i++) {
            if (i <= glUserXComment.getRank() - 1) {
                holderView.iv_star[i].setImageResource(R.drawable.eva_star);
            } else {
                holderView.iv_star[i].setImageResource(R.drawable.eva_star_);
            }
        }
        return currentView;
    }

    /**
     * Redraws without paging further unless fewer than step rows are hidden. With 12 comments and
     * 5 shown, 10 does not exceed 12, so the count stays at 5 and -3 is sent. With 10 shown, 15
     * exceeds 12, so all 12 are shown and 3 is sent.
     */
    public void LocalReload() {
        if (currentCount + step > glUserXCommentList.size()) {
            currentCount = glUserXCommentList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(3);
        } else {
            notifyDataSetChanged();
            interactionListener.sendMsg(-3);
        }
    }

    /**
     * Shows up to step more rows. It sends 1 when the count grew by a full step and 0 once the
     * count has been capped at the list size.
     */
    public void LoadMore() {
        if (currentCount + step > glUserXCommentList.size()) {
            currentCount = glUserXCommentList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else {
            currentCount += step;
            notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }

    /**
     * Repeats the request with the stored shop id and index; paging resets only when the reply
     * succeeds.
     */
    public void Reload() {
        CallLiteHttpGetCommentList(shopId + "", index + "");
    }

    /**
     * The string parameters shadow the int fields of the same names. The request is a GET with
     * ShopId and Index headers and no body.
     */
    public void CallLiteHttpGetCommentList(String shopId, String index) {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glcomment");
        path.add("getShopCommentList");

        Map<String, String> Headers = new HashMap<>();
        Headers.put("ShopId", shopId);
        Headers.put("Index", index);

        HttpListener httpListener = new HttpListener<List<GlUserXComment>>() {
            @Override
            public void onSuccess(List<GlUserXComment> glUserXCommentList, Response<List<GlUserXComment>> response) {
                super.onSuccess(glUserXCommentList, response);
                // A null reply becomes an empty list, so the count label reads zero and getCount
                // returns 0.
                Adapter_ListView_Comment.this.glUserXCommentList = glUserXCommentList != null ? glUserXCommentList : new ArrayList<GlUserXComment>();
                interactionListener.sendMsg(2);

                // The two-argument sendMsg with code 0 carries the count label; for 7 comments it
                // reads "评论(7条)". LoadMore then sends its own 0 or 1 with no text.
                interactionListener.sendMsg(0, "评论(" + Adapter_ListView_Comment.this.glUserXCommentList.size() + "条)");
                // Paging restarts from zero so that LoadMore shows the first five comments of the
                // new list.
                currentCount = 0;
                LoadMore();
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // -2 is sent on every failure; the current list and paging stay as they were.
                interactionListener.sendMsg(-2);

                // A 401 shows a toast and opens the login screen. Other status codes add nothing
                // beyond the -2 above, and a missing status shows a server-error toast.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401: {
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<List<GlUserXComment>>() {
        }.getType(), httpListener);
    }
}
