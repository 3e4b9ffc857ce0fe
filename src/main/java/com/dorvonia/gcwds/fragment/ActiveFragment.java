/*
 * Shows the bargain screen. A header holds a category grid and an optional promotion grid, and
 * below it is a pull-to-refresh list of bargains. onStart and pull-down call loadIndex, which
 * requests the index from ActivityBargainService. On success it saves the response to a cache file
 * and redraws. On failure it redraws from that file. Pull-up calls loadMoreBargains, which appends
 * the next page starting at the current item count. A main-looper handler ends the refresh
 * animation and, while the fragment is visible, redraws the bargain list every second.
 */
package com.dorvonia.gcwds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.BargainActivity;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.GoodsBargainsAdapter;
import com.dorvonia.gcwds.adapter.GoodsGategoryAdapter;
import com.dorvonia.gcwds.adapter.GoodsPromotionAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.helper.SerializeHelper;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.view.PrimaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.BargainCategoryInfo;
import com.dorvonia.protocol.message.BargainInfo;
import com.dorvonia.protocol.message.CsActivityBargainIndex;
import com.dorvonia.protocol.message.CsActivityBargainMore;
import com.dorvonia.protocol.message.PromotionZone;
import com.dorvonia.protocol.message.ScActivityBargainIndex;
import com.dorvonia.protocol.message.ScActivityBargainMore;
import com.dorvonia.protocol.service.ActivityBargainService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;

/**
 * 砍价界面
 * 
 */
public class ActiveFragment extends BaseFragment
{

    /**
     * Log tag for every Console.d call in this class.
     */
    public static final String TAG = "ActiveFragment";
	
	/**成功更新*/
	public static final int WHAT_UPDATE = 0;
	
	/**结束刷新*/
	public static final int WHAT_FINISH_REFRESH = 1;
	
	/**
	 * The menu button on the title bar opens the main popup menu.
	 */
	private PrimaryTitleBarView titleBar;
	
	/**商品种类*/
	private GridView gvGategory;

	/**活动列表*/
	private ListView lvBargain;

	/**下拉刷新*/
	private PullToRefreshListView refreshContainer;

	/**
	 * Shows the promotion zone's title. It is hidden, together with gvPromotion, when the index
	 * has no promotion.
	 */
	private TextView tvPromotion;
	
	/**
	 * Shows the promotion zone's bargains in a single row.
	 */
	private GridView gvPromotion;

	/**商品种类*/
	private GoodsGategoryAdapter gategoryAdapter;

	/**商品适配器*/
	private GoodsBargainsAdapter bargainsAdapter;
	
	/**
	 * Created on the first index that has a promotion zone, then refilled on later ones.
	 */
	private GoodsPromotionAdapter promotionAdapter;

	/**活动响应*/
	private ScActivityBargainIndex activityBargainIndex;
	
	/**
	 * The last successful "more" response. Its etag goes into the next request for more.
	 */
	private ScActivityBargainMore activityBargainMore;
	
	/**
	 * Path of the file that holds the last successful index response. Success writes it and
	 * failure reads it.
	 */
	private String cachePath;
	
	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Built here because it needs the activity's cache directory. The result is
        // "<cacheDir>/activityBargainIndex.file".
        cachePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + "activityBargainIndex.file";
        
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_active, container, false);
		titleBar = (PrimaryTitleBarView) view.findViewById(R.id.title_bar);
		titleBar.setLeftText(R.string.bargain_title);
		titleBar.setOnPopupWindowListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                MenuManager.getInstance(getActivity()).showMainMenu(v);
            }
        });
		
        refreshContainer = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_container);
        // BOTH turns on pull-down, which reloads the index, and pull-up, which loads more
        // bargains.
        refreshContainer.setMode(PullToRefreshBase.Mode.BOTH);
        refreshContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadIndex();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Ends the pull-up indicator one second later whatever happens next, including
                // when there is no network or the request fails.
                handler.sendMessageDelayed(handler.obtainMessage(WHAT_FINISH_REFRESH), 1000);
                if(NetworkHelper.isNetworkConnected())
                {
                    // The offset is the number of bargains already listed. With 20 rows it asks
                    // for items from 20 on; with no adapter yet it asks from 0.
                    loadMoreBargains(bargainsAdapter == null ? 0 : bargainsAdapter.getCount());
                }
            }
        });
        lvBargain = refreshContainer.getRefreshableView();

        lvBargain.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(!CurrentUser.isLogin())
                {
                    UserToast.show(R.string.not_login);
                }
                else
                {
                    try
                    {
                        // Subtracting 2 skips the rows that come before the bargain rows in this
                        // list. Any exception from a tap on those rows or a missing adapter is
                        // caught below and only logged.
                        BargainInfo bargainInfo = bargainsAdapter.getItem(position - 2);

                        Console.d(TAG, "BargainInfo is " + bargainInfo);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("bundle_url", bargainInfo.getDetailUrl());
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Console.printStackTrace(e);
                    }
                }
            }
        });
        // Passing lvBargain with attachToRoot false keeps the header's layout params. The header
        // is added now, before refreshIndex sets the adapter, which older Android versions
        // require.
        View header = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_active_header,
                lvBargain, false);
        lvBargain.addHeaderView(header);

        gvGategory = (GridView) header.findViewById(R.id.gv_category);
        // A colour of 0 is fully transparent, so tapped cells show no highlight.
        gvGategory.setSelector(new ColorDrawable(0));

        gvGategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(!CurrentUser.isLogin())
                {
                    UserToast.show(R.string.not_login);
                }
                else if (NetworkHelper.isNetworkConnected())
                {
                    // Item positions match the adapter, because this grid has no header rows.
                    BargainCategoryInfo gategory = gategoryAdapter
                            .getItem(position);

                    Console.d(TAG, "BargainCategoryInfo is " + gategory);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BargainActivity.class);
                    intent.putExtra("key_gategory", gategory);
                    // Hands the whole current index to the category screen along with the chosen
                    // category.
                    intent.putExtra("key_bargain_index", activityBargainIndex);
                    startActivity(intent);
                }
                else
                {
                    UserToast.show(R.string.network_unavailable);
                }
            }
        });

        tvPromotion = (TextView)header.findViewById(R.id.tv_promotion);
        gvPromotion = (GridView)header.findViewById(R.id.gv_promotion);
        gvPromotion.setSelector(new ColorDrawable(0));
        gvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                if(!CurrentUser.isLogin())
                {
                    UserToast.show(R.string.not_login);
                }
                else
                {
                    // Unlike the category grid, this opens the detail page without checking the
                    // network.
                    BargainInfo bargainInfo = promotionAdapter.getItem(position);

                    Console.d(TAG, "BargainInfo is " + bargainInfo);
                    
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("bundle_url", bargainInfo.getDetailUrl());
                    startActivity(intent);
                }
            }
        });

        // The progress indicator is hidden in both callbacks of loadIndex.
        Activity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            ((MainActivity) activity).showProgress(R.string.loading);
        }

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

        // Runs on every start, so returning to this screen reloads the index and sends the last
        // etag.
        loadIndex();
	}

	/**
	 * 刷新界面
	 * @param index 首页索引数据
	 */
	private void refreshIndex(ScActivityBargainIndex index)
	{
        // A null index leaves every view as it was.
        if (index != null)
        {
            if (null == gategoryAdapter)
            {
                gategoryAdapter = new GoodsGategoryAdapter(getActivity(),
                        index.getCategories(), R.layout.item_goods_category);
                // Setting the column count to the item count keeps all categories in one row. For
                // example, 5 categories give 5 columns.
                gvGategory.setNumColumns(gategoryAdapter.getCount());
                gvGategory.setAdapter(gategoryAdapter);
            }
            else
            {
                gategoryAdapter.clear();
                gategoryAdapter.notifyDataSetChanged();
                gategoryAdapter.addItem(index.getCategories());
                gategoryAdapter.notifyDataSetChanged();
                gvGategory.setNumColumns(gategoryAdapter.getCount());
            }
            
            PromotionZone zone = index.getPromotion();
            if(zone == null)
            {
                tvPromotion.setVisibility(View.GONE);
                gvPromotion.setVisibility(View.GONE);
            }
            else
            {
                tvPromotion.setVisibility(View.VISIBLE);
                gvPromotion.setVisibility(View.VISIBLE);
                // The same value as zone.getTitle().
                tvPromotion.setText(index.getPromotion().getTitle());
                
                if(promotionAdapter == null)
                {
                    promotionAdapter = new GoodsPromotionAdapter(getActivity(), zone.getBargains(), R.layout.item_goods_promotion);
                    gvPromotion.setNumColumns(promotionAdapter.getCount());
                    gvPromotion.setAdapter(promotionAdapter);
                }
                else 
                {
                    promotionAdapter.clear();
                    promotionAdapter.addItem(zone.getBargains());
                    promotionAdapter.notifyDataSetChanged();
                    gvPromotion.setNumColumns(promotionAdapter.getCount());
                }
            }

            // The first index creates the adapter and starts the one-second redraw. Later ones
            // replace the rows.
            if (bargainsAdapter == null)
            {
                bargainsAdapter = new GoodsBargainsAdapter(getActivity(),
                        index.getBargains(), R.layout.item_goods_bargain);
                lvBargain.setAdapter(bargainsAdapter);
                // Starts the redraw loop. The handler drops duplicates, so repeated refreshes
                // still leave only one pending tick.
                handler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
            }
            else
            {
                bargainsAdapter.clear();
                bargainsAdapter.addItem(index.getBargains());
                bargainsAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
            }
        }
	}
	
	private void loadIndex()
	{
        CsActivityBargainIndex csActivityBargainIndex = new CsActivityBargainIndex();
        csActivityBargainIndex.setSid(CurrentUser.getSessionId());
        csActivityBargainIndex.setUserId(CurrentUser.getLongId());
        // The etag of the last successful index is echoed back. It is absent on the first request.
        if(activityBargainIndex != null)
        {
            csActivityBargainIndex.setEtag(activityBargainIndex.getEtag());
        }
        
        Console.d(TAG, "CsActivityBargainIndex is " + csActivityBargainIndex);
        
        ActivityBargainService.index(csActivityBargainIndex, new ServiceCallback<ScActivityBargainIndex>()
        {
            
            @Override
            public void onSuccess(ScActivityBargainIndex response)
            {
                Console.d(TAG, "ScActivityBargainIndex is " + response);
                
                // On success the indicator ends at once. The failure path waits one second
                // instead.
                handler.sendMessage(handler.obtainMessage(WHAT_FINISH_REFRESH));

                Activity activity = getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).hideProgress();
                }
                
                // A response without success changes nothing: no cache write and no redraw.
                if(response.success)
                {
                    activityBargainIndex = response;
                    
                    Console.d(TAG, "save ScActivityBargainIndex to " + cachePath);
                    
                    // The cache is written on the callback thread before the redraw is posted.
                    SerializeHelper.set(activityBargainIndex, cachePath);
                    
                    // Views must be changed on the main thread, so the redraw is posted there.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            // Reads the field when it runs, so a newer response stored in the
                            // meantime is the one drawn.
                            refreshIndex(activityBargainIndex);
                        }
                    });
                }
            }
            
            @Override
            public void onFail(String messageName, ProtocolException e, String jsonString)
            {
                Console.d(TAG, "result is " + jsonString);
                
                handler.sendMessageDelayed(handler.obtainMessage(WHAT_FINISH_REFRESH), 1000);

                Activity activity = getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).hideProgress();
                }
                
                try
                {
                    // Falls back to the cached index. It also replaces the field, so the cached
                    // etag goes with the next request. A missing or unreadable file ends in the
                    // catch, and the views stay unchanged.
                    activityBargainIndex = (ScActivityBargainIndex) SerializeHelper.get(cachePath);
                    
                    Console.d(TAG, "save ScActivityBargainIndex to " + cachePath);
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            refreshIndex(activityBargainIndex);
                        }
                    });
                }
                catch (Exception error)
                {
                    Console.printStackTrace(error);
                }
            }
        });
	}
	
	/**
	 * Appends the new page to the rows already shown, unlike refreshIndex, which replaces them.
	 */
	private void refreshMore(ScActivityBargainMore more)
	{
        if (more != null)
        {
            if (bargainsAdapter == null)
            {
                bargainsAdapter = new GoodsBargainsAdapter(getActivity(),
                        more.getBargains(), R.layout.item_goods_bargain);
                lvBargain.setAdapter(bargainsAdapter);
                handler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
            }
            else
            {
                bargainsAdapter.addItem(more.getBargains());
                bargainsAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
            }
        }
	}

    private void loadMoreBargains(int offset)
    {
        CsActivityBargainMore bargainMore = new CsActivityBargainMore();
        
        bargainMore.setUserId(CurrentUser.getLongId());
        bargainMore.setSid(CurrentUser.getSessionId());
        // The offset comes from the caller, which passes the current row count.
        bargainMore.setOffset(offset);
        if(this.activityBargainMore != null)
        {
            bargainMore.setEtag(this.activityBargainMore.getEtag());
        }
        
        Console.d(TAG, "CsActivityBargainMore is " + bargainMore);
        
        ActivityBargainService.more(bargainMore, new ServiceCallback<ScActivityBargainMore>()
        {
            
            @Override
            public void onSuccess(ScActivityBargainMore response)
            {
                Console.d(TAG, "ScActivityBargainMore is " + response);

                Activity activity = getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).hideProgress();
                }
                
                // A successful response does not end the indicator here; the message posted at
                // pull-up does that.
                if(response.success)
                {
                    activityBargainMore = response;
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            refreshMore(activityBargainMore);
                        }
                    });
                }
                else
                {
                    // Posts one more finish message one second later. That is harmless, because
                    // finishing an indicator that has already stopped does nothing new.
                    handler.sendMessageDelayed(handler.obtainMessage(WHAT_FINISH_REFRESH), 1000);
                }
            }
            
            @Override
            public void onFail(String messageName, ProtocolException e, String jsonString)
            {
                // A failure only logs. The list stays as it is and the indicator ends from the
                // pull-up message.
                Console.d(TAG, "result is " + jsonString);
            }
        });
    }

	/**
	 * Bound to the main looper, so handleMessage can touch views even when the message was sent
	 * from a service callback thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
    {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == WHAT_UPDATE)
			{
			    // Removing pending ticks first keeps at most one WHAT_UPDATE queued, even after
			    // refreshIndex and refreshMore each post their own.
			    handler.removeMessages(WHAT_UPDATE);
				if (bargainsAdapter != null)
				{
					// Redraws the bargain rows once a second.
					bargainsAdapter.notifyDataSetChanged();
					
					// The loop keeps going only while the fragment is added and visible. Once it
					// stops, only refreshIndex or refreshMore start it again.
					if(isAdded() && isVisible())
					{
				        handler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
					}
					else
					{
					    handler.removeMessages(WHAT_UPDATE);
					}
				}
			}
			else if(WHAT_FINISH_REFRESH == msg.what)
			{
                // Stops the pull-down or pull-up animation. It is sent immediately, or one second
                // late, by the load paths.
                refreshContainer.onRefreshComplete();
			}
		}
	};
}
