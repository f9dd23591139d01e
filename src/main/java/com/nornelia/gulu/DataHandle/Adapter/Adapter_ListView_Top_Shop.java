/*
 * Shows the top shop list with the same paging and filtering as the search list, but fetches it by
 * a GET with no body from the getTopShopList endpoint. On success isLoadTopShop is set and
 * distances are recomputed from the current location fix. The shops are then sorted into
 * allShopList and filtered into glShopList by area and sport, and currentCount is reset before the
 * first page loads. Failures send -2 to the InteractionListener. getCount caps visible rows at
 * currentCount, which LoadMore grows by step.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlShop;
import com.nornelia.gulu.DataHandle.Entities.GlSportCategory;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.Distance;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adapter_ListView_Top_Shop extends BaseAdapter
{
    private Context context;

    private InteractionListener interactionListener;

    /**
     * One decimal, at least one integer digit: 1500 m / 1000.0 = 1.5 prints "1.5".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");

    /**
     * Holds a row's child views; kept as the row's tag so recycled rows reuse them.
     */
    public class HolderView
    {
        private ImageView   iv_shop;
        private TextView    tv_shop_name;
        private TextView    tv_dis_location;
        private ImageView[] iv_star = new ImageView[5];  //分别代表5颗星
        private TextView    tv_price;
    }

    //当前已经加载的条数
    private int currentCount = 0;
    //每次加载的条数，步长
    private int step         = 5;

    /**
     * Complete sorted response; filters are reapplied from here without a new request.
     */
    private List<GlShop> allShopList = new ArrayList<GlShop>();
    /**
     * Rows that pass the current area and sport filter, in sorted order.
     */
    private List<GlShop> glShopList  = new ArrayList<GlShop>();

    //筛选条件
    private String area  = "附近";
    //筛选条件
    private String sport = "全部";

    public Adapter_ListView_Top_Shop(Context context, InteractionListener interactionListener)
    {
        // Defaults to "附近" (nearby) and "全部" (all), under which every shop passes the filter.
        this(context, interactionListener, "附近", "全部");
    }

    public Adapter_ListView_Top_Shop(Context context, InteractionListener interactionListener, String area, String sport)
    {
        super();
        this.context = context;
        this.interactionListener = interactionListener;
        this.area = area;
        this.sport = sport;
    }

    //星星控件id
    private int[] id_star = {
            R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5
    };

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Capping by glShopList.size() keeps getView in bounds after a filter removes rows.
        return Math.min(currentCount, glShopList.size());
    }

    @Override
    public Object getItem(int position)
    {
        // No item objects are exposed; getView reads glShopList by position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        //赋值
        final GlShop glShop = glShopList.get(position);

        HolderView holderView;
        if (convertView == null)
        {
            //当前项View
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_shop, null);
            holderView.iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
            holderView.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holderView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holderView.tv_dis_location = (TextView) convertView.findViewById(R.id.tv_dis_location);
            for (int i = 0; i < id_star.length; i++)
            {
                holderView.iv_star[i] = (ImageView) convertView.findViewById(id_star[i]);
            }
            //使用tag存储当前项view
            convertView.setTag(holderView);
        } else
        {
            //获取当前项view
            holderView = (HolderView) convertView.getTag();
        }

        //赋值
        if (holderView.iv_shop.getTag() == null || !holderView.iv_shop.getTag().toString().equals(UrlStore.PIC_URL+glShop.getShopLogo()))
        {
            // Tagging the view with its logo URL lets a recycled row that already shows this logo
            // skip reloading it.
            holderView.iv_shop.setTag(UrlStore.PIC_URL+glShop.getShopLogo());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glShop.getShopLogo(), holderView.iv_shop, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }
        holderView.tv_shop_name.setText(glShop.getShopName());
        if (glShop.getActualDistance() < 1000)
        {
            // Below 1000 the value is cut to whole metres, e.g. 999.9 becomes "999m|address".
            holderView.tv_dis_location.setText((int) glShop.getActualDistance() + "m|" + glShop.getShopAddress());
        } else
        {
            holderView.tv_dis_location.setText(df.format(glShop.getActualDistance() / 1000.0) + "km|" + glShop.getShopAddress());
        }
        holderView.tv_price.setText("￥" + glShop.getShopMinPrice());
        //星星级别
        for (int i = 0; i < holderView.iv_star.length; i++)
        {
            // Rank 4 fills stars 0 to 3 and empties star 4; ranks outside 0 to 5 fill none or all.
            if (i <= glShop.getShopRank() - 1)
            {
                holderView.iv_star[i].setImageResource(R.drawable.eva_star);
            } else
            {
                holderView.iv_star[i].setImageResource(R.drawable.eva_star_);
            }
        }

        //添加点击事件
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the detail screen for this shop with its id as "ShopId"; NEW_TASK allows
                // starting from a non-Activity context.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ShopId", glShop.getShopId());
                intent.putExtras(bundle);
                intent.setClass(context, ShopDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Rebuilds glShopList only; call LocalReload or LoadMore afterwards so currentCount is checked
     * and the list is notified.
     */
    public void setFilter(String area, String sport)
    {
        this.area = area;
        this.sport = sport;
        glShopList.clear();
        for (int i = 0; i < allShopList.size(); i++)
        {
            if (inArea(allShopList.get(i), this.area) && hasSport(allShopList.get(i), this.sport))
            {
                glShopList.add(allShopList.get(i));
            }
        }
    }

    /**
     * Keeps the current page size unless the filtered list is now shorter than currentCount +
     * step. E.g. 15 shown and 9 left gives currentCount 9 and code 3; 10 shown and 20 left sends
     * -3 with no change.
     */
    public void LocalReload()
    {
        //如果过剩余的条数不足最大条数
        if (currentCount + step > glShopList.size())
        {
            currentCount = glShopList.size();
            this.notifyDataSetChanged();
            interactionListener.sendMsg(3);
        } else
        {
            this.notifyDataSetChanged();
            interactionListener.sendMsg(-3);
        }
    }

    /**
     * Advances by step or clamps to the end. With 7 matches from 0: first call gives 5 and code 1,
     * second gives 7 and code 0.
     */
    public void LoadMore()
    {
        //如果过剩余的条数不足最大条数
        if (currentCount + step > glShopList.size())
        {
            currentCount = glShopList.size();
            this.notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else
        {
            //每次加载的条数
            currentCount += step;
            this.notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }

    /**
     * Re-runs the full request; filters and paging are rebuilt from the new response.
     */
    public void Reload()
    {
        CallLiteHttpGetAllShop();
    }


    public void CallLiteHttpGetAllShop()
    {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glshop");
        path.add("getTopShopList");

        HttpListener httpListener = new HttpListener()
        {
            @Override
            public void onSuccess(Object o, Response response)
            {
                super.onSuccess(o, response);
                // Set before the response is read, so it becomes true on any successful response,
                // including an empty one.
                setIsLoadTopShop(true);

                //读取店铺信息
                allShopList = o != null ? (List<GlShop>) o : new ArrayList<GlShop>();

                //判断如果带有地图软件定位信息
                if (allShopList != null && BDLocationService.getBdLocation() != null)
                {
                    //根据定位信息重新计算实际距离
                    for (GlShop glShop : allShopList)
                    {
                        // Each shop's distance is replaced only while a location fix exists;
                        // without one, shops keep their received distances.
                        glShop.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(), glShop.getShopLng(), glShop.getShopLat()));
                    }
                }
                //对列表项进行排序
                Collections.sort(allShopList);
                // Filtering after the sort keeps glShopList in sorted order.
                setFilter(area, sport);
                interactionListener.sendMsg(2);
                // Resetting before LoadMore makes each response start at its first page of up to 5
                // rows.
                currentCount = 0;
                LoadMore();

            }

            @Override
            public void onFailure(HttpException e, Response response)
            {
                super.onFailure(e, response);

                // -2 is reported for every failure regardless of status.
                interactionListener.sendMsg(-2);
                // A missing status shows a server error toast; 401 shows a login-timeout toast and
                // opens the login screen; other codes show nothing beyond -2.
                if (response.getHttpStatus()!=null)
                {
                    switch (response.getHttpStatus().getCode())
                    {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                    }
                }
                else
                {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // GET with no body; the reply is decoded as List<GlShop>.
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, null, new TypeToken<List<GlShop>>()
        {
        }.getType(), httpListener);
    }

    //遍历该场馆的运动类别
    public boolean hasSport(GlShop glShop, String sportCategory)
    {
        //全部
        if (sportCategory.equals("全部"))
        {
            return true;
        }
        // Matches on the first category name equal to sportCategory; shops without categories pass
        // only the "全部" filter.
        for (GlSportCategory glSportCategory : glShop.getGlSportCategorys())
        {
            if (glSportCategory.getSportName().equals(sportCategory))
            {
                return true;
            }
        }
        return false;
    }

    //是否在该区域
    public boolean inArea(GlShop glShop, String area)
    {
        // "附近" accepts all shops; any other value must equal the shop's area name exactly.
        if (area.equals("附近"))
        {
            return true;
        }
        if (glShop.getGlArea().getAreaName().equals(area)) return true;
        return false;
    }

    /**
     * Starts false and becomes true after the first successful load; nothing in this class sets it
     * back to false.
     */
    private boolean isLoadTopShop = false;

    public boolean isLoadTopShop()
    {
        return isLoadTopShop;
    }

    public void setIsLoadTopShop(boolean isLoadTopShop)
    {
        this.isLoadTopShop = isLoadTopShop;
    }

}
