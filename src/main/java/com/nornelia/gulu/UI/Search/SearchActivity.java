/*
 * Runs a keyword search for either shops or activities, chosen once from the launching intent's
 * "Type" extra, and shows the results in an XListView. The keyboard's search action lazily builds
 * the matching adapter, attaches it to the list and asks it to search. Later pulls on the list
 * call back into onRefresh and onLoadMore, which forward to that same adapter. The adapter reports
 * progress through sendMsg, which stops the list's spinners and switches load-more on or off.
 * Because type is only set in onCreate, at most one of the two adapter fields is ever created.
 */
package com.nornelia.gulu.UI.Search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Activity_Search;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Shop_Search;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;

import java.sql.Timestamp;
import java.util.Date;

public class SearchActivity extends SlideBackActivity implements View.OnClickListener,
        InteractionListener,XListView.IXListViewListener {

    /**
     * Values read from the "Type" extra; any other value makes the search action and both pull
     * callbacks do nothing.
     */
    public static final short TYPE_SHOP = 0;
    public static final short TYPE_ACTIVITY = 1;

    private XListView xlv_result;
    private EditText et_search;
    private Adapter_ListView_Shop_Search adapter_listView_shop_search;
    private Adapter_ListView_Activity_Search adapter_listView_activity_search;
    private short type = TYPE_SHOP;
    /**
     * Last keyword sent to the adapter; it is null until the first search, so even an empty first
     * query is sent.
     */
    private String lastKeyWord = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // A missing "Type" key falls back to TYPE_SHOP, the same as the field's default.
            type = bundle.getShort("Type",TYPE_SHOP);
        }
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("搜索");

        xlv_result = (XListView)findViewById(R.id.xlv_result);
        // Pulling stays off until an adapter exists, because onRefresh and onLoadMore use the
        // adapter fields directly.
        xlv_result.setPullLoadEnable(false);
        xlv_result.setPullRefreshEnable(false);
        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Soft keyboards report IME_ACTION_SEARCH with a possibly null event, while a
                // hardware Enter arrives as a KeyEvent, so both are accepted and the null check
                // guards the key-code read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    switch (type){
                        case TYPE_SHOP:
                            // The first search builds the adapter with this activity as its
                            // InteractionListener, and only then enables pulling and registers the
                            // pull listener.
                            if (adapter_listView_shop_search == null){
                                adapter_listView_shop_search = new Adapter_ListView_Shop_Search(getApplicationContext(),
                                        SearchActivity.this, "附近", "全部");
                                xlv_result.setPullLoadEnable(true);
                                xlv_result.setPullRefreshEnable(true);
                                xlv_result.setXListViewListener(SearchActivity.this);
                                xlv_result.setAdapter(adapter_listView_shop_search);
                            }
                            // Repeating the same text sends nothing; e.g. searching "a" twice
                            // sends one search, while "a" then "ab" sends two.
                            if (!v.getText().toString().equals(lastKeyWord)){
                                lastKeyWord = v.getText().toString();
                                adapter_listView_shop_search.search(lastKeyWord);
                            }
                            break;
                        case TYPE_ACTIVITY:
                            if (adapter_listView_activity_search == null){
                                adapter_listView_activity_search = new Adapter_ListView_Activity_Search(getApplicationContext(),
                                        SearchActivity.this);
                                xlv_result.setPullLoadEnable(true);
                                xlv_result.setPullRefreshEnable(true);
                                xlv_result.setXListViewListener(SearchActivity.this);
                                xlv_result.setAdapter(adapter_listView_activity_search);
                            }
                            if (!v.getText().toString().equals(lastKeyWord)){
                                lastKeyWord = v.getText().toString();
                                adapter_listView_activity_search.search(lastKeyWord);
                            }
                            break;
                    }

                    // Returning true consumes the action so the editor skips its default handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each branch stops the refresh right after Reload; sendMsg also stops it on codes 2 and
        // -2.
        switch (type){
            case TYPE_SHOP:
                adapter_listView_shop_search.Reload();
                xlv_result.stopRefresh();
                break;
            case TYPE_ACTIVITY:
                adapter_listView_activity_search.Reload();
                xlv_result.stopRefresh();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        switch (type){
            case TYPE_SHOP:
                adapter_listView_shop_search.LoadMore();
                xlv_result.stopLoadMore();
                break;
            case TYPE_ACTIVITY:
                adapter_listView_activity_search.LoadMore();
                xlv_result.stopLoadMore();
                break;
        }
    }

    @Override
    public void sendMsg(int msg) {
        // The adapter sends these codes. -3 and 1 end loading and keep load-more on. 0 and 3 end
        // loading and turn it off. -1 only ends loading. -2 ends a refresh with a failure toast. 2
        // stamps the current time, ends the refresh and re-enables load-more. Any other code is
        // ignored.
        switch (msg){
            case -3:
                xlv_result.stopLoadMore();
                xlv_result.setPullLoadEnable(true);
                break;
            case -2:
                xlv_result.stopRefresh();
                Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                xlv_result.stopLoadMore();
                break;
            case 0:
                xlv_result.stopLoadMore();
                xlv_result.setPullLoadEnable(false);
                break;
            case 1:
                xlv_result.stopLoadMore();
                xlv_result.setPullLoadEnable(true);
                break;
            case 2:
                // Timestamp is a Date subclass, so the current instant goes straight to
                // Utils.format.
                Date date = new Timestamp(System.currentTimeMillis());
                xlv_result.setRefreshTime(Utils.format.format(date));
                xlv_result.stopRefresh();
                xlv_result.setPullLoadEnable(true);
                break;
            case 3:
                xlv_result.stopLoadMore();
                xlv_result.setPullLoadEnable(false);
                break;
        }
    }

    @Override
    public void sendMsg(int msg, String content) {

    }
}
