/*
 * Builds a title bar with a title, a left image inside a clickable left area, a popup icon and two
 * extra images, from a fixed child layout. Construction looks up the children, then applies
 * whichever XML attributes are set; img1 and img2 are only ever configured there. Later calls
 * change the title and left image, and the methods named for the right image act on the popup
 * icon.
 */
package com.dorvonia.gcwds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

public class TitleBarView extends RelativeLayout{
	private TextView title;
	private ImageView leftimg;
	private ImageView popupwindow;
	private ImageView img1;
	private ImageView img2;
	private LinearLayout leftarea;
	
	public TitleBarView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TitleBarView(Context context, AttributeSet attrs, int defStyle){
		   super(context, attrs, defStyle);
		   init(context, attrs, defStyle);
	}
	
	private void init(Context con, AttributeSet attrs, int defStyle){
		 // The lookups that follow search this view's own children, so they must run after this
		 // call.
		 ViewUtils.inflaterView(con, this, R.layout.title_bar_view);
		 title = (TextView) this.findViewById(R.id.titlebar_title);
		 leftimg = (ImageView) this.findViewById(R.id.titlebar_leftimg);
		 popupwindow = (ImageView) this.findViewById(R.id.titlebar_popupwindow);
		 img1 = (ImageView) this.findViewById(R.id.titlebar_img1);
		 img2 = (ImageView) this.findViewById(R.id.titlebar_img2);
		 leftarea = (LinearLayout) this.findViewById(R.id.titlebar_leftarea);
		 
		  if(attrs == null){
	    		return;
	    	}

	    	TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarView, defStyle, 0);
	    	if(typedArray != null){
	    		// Only attributes set in XML are counted, so unset ones leave their child at the
	    		// layout default.
	    		int count = typedArray.getIndexCount();
	    		for(int i=0;i<count;i++){
	    			int attr = typedArray.getIndex(i);
	    			// attr is an index into R.styleable.TitleBarView
	    			switch (attr) {
					case 0:
						//标题
						String title = typedArray.getString(attr);
						setTitle(title);
						break;
					case 2:
						//左侧图片
						if(typedArray.getResourceId(attr,-1)==-1){
							hideLeftImage();
						}else{
							setLeftImg(typedArray.getResourceId(attr,-1));
						}
						break;
					case 3:
						// Reached only when the attribute is present; its value alone decides
						// whether the popup icon shows.
						boolean ispopupwindow = typedArray.getBoolean(attr, false);
						if(ispopupwindow){
							popupwindow.setVisibility(View.VISIBLE);
						}else{
							popupwindow.setVisibility(View.GONE);
						}
						break;
					case 4:
						if(typedArray.getResourceId(attr,-1)==-1){
							img1.setVisibility(View.GONE);
						}else{
							img1.setImageResource(typedArray.getResourceId(attr,-1));
							img1.setVisibility(View.VISIBLE);
						}
						break;
					case 5:
						if(typedArray.getResourceId(attr,-1)==-1){
							img2.setVisibility(View.GONE);
						}else{
							img2.setImageResource(typedArray.getResourceId(attr,-1));
							img2.setVisibility(View.VISIBLE);
						}
						break;
					}
	    		}
				typedArray.recycle();
	    	}
	}
	/**
	 * 设置标题
	 */
	public void setTitle(String str){
		// Only the exact empty string hides the title; text made of spaces is still shown.
		if(str.equals("")){
			title.setVisibility(GONE);
		}else{
			title.setText(str);
			title.setVisibility(VISIBLE);
		}
	}
	/**
	 * 设置标题字体大小
	 */
	public void setTitleSize(float size){
		title.setTextSize(size);
	}
	/**
	 * 隐藏掉标题
	 */
	public void hideTitle(){
		title.setVisibility(GONE);
	}
	/**
	 * 显示左侧图片
	 */
	public void setLeftImg(int id){
		leftimg.setVisibility(VISIBLE);
		leftimg.setImageResource(id);
	}
	/**
	 * 设置左侧点击事件
	 */
	public void setLeftImgListener(OnClickListener listener){
		// The listener goes on the whole left area, not just the image; this and
		// setLeftOnClickListener do the same, so the later call wins.
		leftarea.setOnClickListener(listener);
	}
	/**
	 * 隐藏左侧的图片
	 */
	public void hideLeftImage(){
		leftimg.setVisibility(View.GONE);
	}
	/**
	 * 显示左侧图片
	 */
	public void showLeftImage(){
		leftimg.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置左侧点击事件
	 */
	public void setLeftOnClickListener(OnClickListener listener)
	{
		leftarea.setOnClickListener(listener);
	}
	
	public String getTitle() {
		// Reads the text back from the view, so a hidden title still returns its last text.
		return title.getText().toString();
	}
	
	
	public void setOnPopupWindowListener(OnClickListener listener){
		this.popupwindow.setOnClickListener(listener);
	}
	/**
	 * Hides the popup icon, the view also shown by the XML flag.
	 */
	public void hideRightImage(){
		this.popupwindow.setVisibility(GONE);
	}
	public void showRightImage(){
		this.popupwindow.setVisibility(View.VISIBLE);
	}

}
