/*
 * Shows a coupon list screen with a secondary title bar whose left button goes back.
 * loadViewLayout and findViewById supply the layout and views that onCreate and setListener then
 * use. The adapter is built over an initially empty string list with the add-friend item layout.
 */
package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.CommonAdapter;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity {
    
    public static final String TAG = "CouponsActivity";
    
    private SecondaryTitleBarView titleBar;
    private ListView lvCoupons;
    private CommonAdapter<String> adapter;
    /**
     * Backing data for the adapter; it starts empty and nothing in this class adds to it.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This runs right after super.onCreate, so titleBar must already have been assigned by
        // findViewById by then, or this call throws.
        titleBar.showRightText();
        
        // The adapter shares the same list instance, so later changes to list are what it would
        // show.
        adapter = new CommonAdapter<String>(
                CouponsActivity.this, list, R.layout.item_add_friend) {
            
            @Override
            public void convert(ViewHolder viewHolder, String item, int position) {
                
            }
        };
    }

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.activity_coupons);
    }

    @Override
    public void findViewById() {
        titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
        lvCoupons = (ListView) findViewById(R.id.lv_coupons);
    }

    @Override
    public void setListener() {
        titleBar.setLeftListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                onBackPressed();
            }
        });
        
        titleBar.setRightTextListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
            }
        });
    }
}
