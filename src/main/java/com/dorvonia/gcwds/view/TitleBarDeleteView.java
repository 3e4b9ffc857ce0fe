/*
 * Builds a title bar with a title, left image, right image and delete icon from a fixed child
 * layout, reading no XML attributes. The left image starts hidden; each setter or listener method
 * for the left or right image also makes that image visible, so configuring one is enough to show
 * it.
 */
package com.dorvonia.gcwds.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.util.ViewUtils;

public class TitleBarDeleteView extends RelativeLayout{
	private TextView title;
	private ImageView leftimg;
	private ImageView rightimg;
	private ImageView deleteimg;
	
	
	public TitleBarDeleteView(Context context) {
		super(context);
		init(context);
	}
	
	public TitleBarDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	private void init(Context con){
		 ViewUtils.inflaterView(con, this, R.layout.titlebar_delete_view);
		 title = (TextView) this.findViewById(R.id.titlebar_title);
		 leftimg = (ImageView) this.findViewById(R.id.titlebar_leftimg);
		 rightimg = (ImageView) this.findViewById(R.id.titlebar_rightimg);
		 deleteimg = (ImageView) this.findViewById(R.id.titlebar_deleteimg);
		 // Stays hidden until setLeftImg or setLeftImgListener is called.
		 leftimg.setVisibility(GONE);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String str){
		title.setText(str);
		// The title is shown whatever the text, so only setNoTitle hides it.
		title.setVisibility(VISIBLE);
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
	public void setNoTitle(){
		title.setVisibility(GONE);
	}
	/**
	 * 显示左侧图片
	 */
	public void setLeftImg(int id){
		leftimg.setVisibility(VISIBLE);
		leftimg.setImageResource(id);
	}
	public void setLeftImgListener(OnClickListener listener){
		leftimg.setVisibility(VISIBLE);
		leftimg.setOnClickListener(listener);
	}

	/**
	 * 显示右侧图片
	 */
	public void setRightImg(int id){
		rightimg.setVisibility(VISIBLE);
		// Set as background, so the drawable fills the view's bounds rather than following the
		// ImageView's scale type.
		rightimg.setBackgroundResource(id);
	}
	public void setRightImgListener(OnClickListener listener){
		rightimg.setVisibility(VISIBLE);
		rightimg.setOnClickListener(listener);
	}
	
	public void setRightDrawable(int id){
		Drawable img=getResources().getDrawable(id);     
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());     
 
	}

	
	public void setLeftClickListener(OnClickListener listener)
	{
	}
	public void setRightClickListener(OnClickListener listener)
	{
	}
	/**
	 * Returns the TextView itself, so callers can change its text or style directly.
	 */
	public TextView getTitle() {
		return title;
	}
	
	public void setDeleteListener(OnClickListener listener){
		this.deleteimg.setOnClickListener(listener);
	}
	
	/**
	 * Hides rightimg, the same view setRightImg shows.
	 */
	public void hideSerchIcon(){
		this.rightimg.setVisibility(GONE);
	}
	
	public void hideDeleteIcon(){
		// The delete icon keeps its layout visibility until one of these calls changes it.
		this.deleteimg.setVisibility(View.GONE);
	}
	public void showDeleteIcon(){
		this.deleteimg.setVisibility(View.VISIBLE);
	}
}
