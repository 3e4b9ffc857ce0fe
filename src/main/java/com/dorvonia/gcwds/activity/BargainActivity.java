/*
 * Lists bargain offers for one category in a pull-to-refresh list, with a header row of radio
 * buttons for switching category. The starting category and the index holding all categories
 * arrive in the Intent. getHeaderView builds one button per category and checks the starting one,
 * and that button's listener triggers the first load. loadBargains requests a page at a given
 * offset, and its result is dropped on the UI thread unless it still matches the shown category
 * and the adapter's current size; otherwise it creates or extends the adapter. A main-thread
 * Handler redraws the list once a second while it has items and also ends the refresh animation.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.GoodsBargainsAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.BargainCategoryInfo;
import com.dorvonia.protocol.message.BargainInfo;
import com.dorvonia.protocol.message.CsActivityBargainList;
import com.dorvonia.protocol.message.ScActivityBargainIndex;
import com.dorvonia.protocol.message.ScActivityBargainList;
import com.dorvonia.protocol.service.ActivityBargainService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;

/**
 * 
 * @Description : 砍价
 * 
 */
public class BargainActivity extends BaseActivity {

    public static final String TAG = "BargainActivity";
    
    /**
     * Extra key for the BargainCategoryInfo that is selected when the screen opens.
     */
    public static final String INTENT_KEY_GRATEGORY = "key_gategory";
    /**
     * Extra key for the ScActivityBargainIndex whose categories fill the header.
     */
    public static final String INTENT_KEY_BARGAIN_INDEX = "key_bargain_index";
    
    /**
     * Message that redraws the list; it re-posts itself every UPDATE_TIME_INTERVAL while the
     * adapter has items.
     */
    public static final int WHAT_UPDATE = 0;
    /**
     * Message that ends the pull-to-refresh animation.
     */
    public static final int WHAT_FINISH_REFRESH = 1;
    /**
     * Interval in milliseconds, one second, for the redraw tick and for the delayed refresh end
     * after a failed load.
     */
    private static final long UPDATE_TIME_INTERVAL = 1000;
    
    private SecondaryTitleBarView titleBar;
    private PullToRefreshListView refreshContainer;
    private ListView lvBargain;
    private GoodsBargainsAdapter bargainsAdapter;
    private BargainCategoryInfo currentCategoryInfo;
    private ScActivityBargainIndex activityBargainIndex;
    /**
     * Last successful list response; cleared when another category is picked.
     */
    private ScActivityBargainList activityBargainList;

    /**
     * Bound to the main looper, so handleMessage can touch views even when the message is sent
     * from a network callback thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (WHAT_UPDATE == msg.what) {
                // Removing pending ticks first keeps at most one queued; otherwise two loaded
                // pages, each posting a tick, would run two one-second chains.
                handler.removeMessages(WHAT_UPDATE);
                if (null != bargainsAdapter) {
                    bargainsAdapter.notifyDataSetChanged();
                    // The tick loop stops once the list is empty and starts again with the next
                    // accepted page.
                    if (bargainsAdapter.isEmpty()) {
                        handler.removeMessages(WHAT_UPDATE);
                    } else {
                        handler.sendEmptyMessageDelayed(WHAT_UPDATE, UPDATE_TIME_INTERVAL);
                    }
                }
            } else if (WHAT_FINISH_REFRESH == msg.what) {
                refreshContainer.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain);
        
        Intent intent = getIntent();
        // Both extras are required: getHeaderView reads activityBargainIndex and
        // currentCategoryInfo without null checks.
        currentCategoryInfo = (BargainCategoryInfo) intent.getSerializableExtra(INTENT_KEY_GRATEGORY);
        activityBargainIndex = (ScActivityBargainIndex) intent.getSerializableExtra(INTENT_KEY_BARGAIN_INDEX);
        titleBar = (SecondaryTitleBarView) findViewById(R.id.title_bar);
        titleBar.setLeftText(getString(R.string.goods_category));
        titleBar.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        refreshContainer = (PullToRefreshListView) findViewById(R.id.pull_refresh_container);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the next
        // page.
        refreshContainer.setMode(PullToRefreshBase.Mode.BOTH);
        refreshContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first sets the adapter count to 0, so the response for offset 0 passes
                // the staleness check in loadBargains.
                if (null != bargainsAdapter) {
                    bargainsAdapter.clear();
                    bargainsAdapter.notifyDataSetChanged();
                }
                loadBargains(currentCategoryInfo, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                
                // Ends the pull-up animation right away instead of waiting for the response; the
                // response sends WHAT_FINISH_REFRESH again.
                handler.sendMessageDelayed(handler.obtainMessage(WHAT_FINISH_REFRESH), 0);
                if (null == bargainsAdapter) {
                    loadBargains(currentCategoryInfo, 0);
                } else {
                    // The offset is the number of items already shown, so with 20 items the
                    // request asks for offset 20.
                    loadBargains(currentCategoryInfo, bargainsAdapter.getCount());
                }
            }
        });
        lvBargain = refreshContainer.getRefreshableView();
        lvBargain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Click positions count the list's header views, so their number is
                    // subtracted; with one header, position 3 maps to adapter item 2.
                    int count = lvBargain.getHeaderViewsCount();
                    BargainInfo bargainInfo = bargainsAdapter.getItem(position-count);
                    Console.d(TAG, "BargainInfo is " + bargainInfo);

                    Intent intent = new Intent();
                    intent.setClass(BargainActivity.this, WebViewActivity.class);
                    intent.putExtra("bundle_url", bargainInfo.getDetailUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        });
        // The category header is inflated against lvBargain but added to layout_navigation,
        // outside the scrolling list.
        View view = getHeaderView();
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_navigation);
        layout.addView(view);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the Handler does not touch the adapter after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Left empty because onCreate here sets the layout and finds the views itself.
     */
    @Override
    public void loadViewLayout() {

    }

    @Override
    public void findViewById() {

    }

    @Override
    public void setListener() {

    }
    
    /**
     * Builds one radio button per category and gives each its index as id, so rgCategory.check(i)
     * can select it. Checking the button whose category id matches the starting category fires its
     * listener and loads the first page; if none matches, nothing loads until the user picks a
     * category.
     */
    private View getHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_goods_category, lvBargain, false);
        RadioGroup rgCategory = (RadioGroup) headerView.findViewById(R.id.rg_category);
        ArrayList<BargainCategoryInfo> list = activityBargainIndex.getCategories();
        for (int i = 0; i < list.size(); i++) {
            final BargainCategoryInfo info = list.get(i);
            final RadioButton view = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_category, rgCategory, false);
            view.setId(i);
            view.setText(info.getName());
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A newly checked category resets the stored response, makes itself current,
                    // clears the list and loads from offset 0; the button being unchecked only
                    // drops its selected state.
                    if (isChecked) {
                        view.setSelected(true);
                        activityBargainList = null;
                        currentCategoryInfo = info;
                        if (null != bargainsAdapter) {
                            bargainsAdapter.clear();
                            bargainsAdapter.notifyDataSetChanged();
                        }
                        loadBargains(info, 0);
                    } else {
                        view.setSelected(false);
                    }
                }
            });
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // 43.3 dp converted to pixels for the screen's density.
            lp.height = UnitHelper.dip2px(this, 43.3f);
            // Equal weights share the row's width evenly among the categories.
            lp.weight = 1.0f;
            rgCategory.addView(view, lp);
            
            if (info.getId() == currentCategoryInfo.getId()) {
                rgCategory.check(i);
            }
        }
        return headerView;
    }

    /**
     * Requests the bargains for categoryInfo starting at offset. The callback always sends
     * WHAT_FINISH_REFRESH: immediately on success, or after one second on failure.
     */
    private void loadBargains(final BargainCategoryInfo categoryInfo, final int offset) {
        CsActivityBargainList bargainList = new CsActivityBargainList();
        bargainList.setUserId(CurrentUser.getLongId());
        bargainList.setSid(CurrentUser.getSessionId());
        bargainList.setBargainCategoryId(categoryInfo.getId());
        bargainList.setOffset(offset);
        
        Console.d(TAG, "CsActivityBargainList1 is " + bargainList);
        ActivityBargainService.list(bargainList, new ServiceCallback<ScActivityBargainList>() {

            @Override
            public void onSuccess(final ScActivityBargainList result) {
                Console.d(TAG, "ScActivityBargainList2 is " + result);
                
                handler.sendMessage(handler.obtainMessage(WHAT_FINISH_REFRESH));
                // When success is false an error toast is shown and the list is left as it was.
                if (result.success) {
                    // Stored before the staleness check below, so it can hold a page that is then
                    // dropped.
                    activityBargainList = result;
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A page for another category or offset than the list now shows is out of date.
                            if (categoryInfo.getId() != currentCategoryInfo.getId()
                                    || offset != (null == bargainsAdapter ? 0 : bargainsAdapter.getCount())) {
                                return;
                            }
                            // For example, if the user pulls down and then switches category
                            // before the reply arrives, the first reply carries the old category
                            // id and is dropped. Only the new category's page is shown. An
                            // accepted first page creates and attaches the adapter, and later
                            // pages are appended.
                            if (null == bargainsAdapter) {
                                bargainsAdapter = new GoodsBargainsAdapter(BargainActivity.this, result.getBargains(), R.layout.item_goods_bargain);
                                lvBargain.setAdapter(bargainsAdapter);
                            } else {
                                bargainsAdapter.addItem(result.getBargains());
                                bargainsAdapter.notifyDataSetChanged();
                            }
                            lvBargain.getAdapter();
                            // Starts the redraw tick; handleMessage removes any duplicate tick
                            // already queued.
                            handler.sendEmptyMessageDelayed(WHAT_UPDATE, UPDATE_TIME_INTERVAL);
                        }
                    });
                } else {
                    UserToast.show(result.getError());
                }
            }

            @Override
            public void onFail(String url, ProtocolException protocolException, String content) {
                Console.d(TAG, "result is " + content);
                handler.sendMessageDelayed(handler.obtainMessage(WHAT_FINISH_REFRESH), UPDATE_TIME_INTERVAL);
            }
        });
    }
}
