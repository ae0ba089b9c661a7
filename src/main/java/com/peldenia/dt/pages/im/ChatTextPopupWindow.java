/*
 * Shows a small fixed-size popup with one button next to a tapped chat view, and passes taps on
 * that button to a registered listener. The constructor inflates the content and sizes it to 80 by
 * 50 dip. It also records the screen top of a reference view once. show() compares each tapped
 * view's screen y with that recorded top to choose where the popup goes. Both show() and dismiss()
 * check isShowing, so calling either one twice does nothing the second time.
 */
package com.peldenia.dt.pages.im;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.utils.DensityUtil;

public class ChatTextPopupWindow implements View.OnClickListener{
	private Context mContext;
	private PopupWindow mPopupWindow;
	private TextView addToTempBtn;
	private int mWidth;
	private int mHeight;
	/**
	 * Set only once, in the constructor. If the reference view moves later, show() still compares
	 * against the old position.
	 */
	private int mParentTop;//parent view离顶部的距离，判断popwindow弹出的位置

	public ChatTextPopupWindow(Context context,View parentView){
		this.mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.chat_popup_view, null);
		addToTempBtn = (TextView) contentView.findViewById(R.id.add_to_temp_btn);
		addToTempBtn.setOnClickListener(this);
		mWidth = DensityUtil.dip2px(context, 80);
		mHeight = DensityUtil.dip2px(context,50);
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		mParentTop = location[1];
		mPopupWindow = new PopupWindow(contentView,mWidth,mHeight);
		mPopupWindow.setOutsideTouchable(true);
		// This pairs with setOutsideTouchable. On older platform versions a popup without a
		// background drawable does not close on outside touches.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void show(View parent){
		if(mPopupWindow != null && !mPopupWindow.isShowing()){
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// For example, with the reference top at 200 and a tapped view at 500, y becomes 490
			// and the popup sits at 490 minus its height. A view at or above the reference top
			// instead puts the popup at half its height from the screen top.
			if(location[1]-mParentTop>0){
				location[1] = location[1]-10;//消息体离parent的高度
			}
			// Centers the popup horizontally over the view. For example, view x 100, view width
			// 300 and popup width 160 px give 100 + 150 - 80 = 170.
			int x = location[0] + (parent.getWidth()/2-mWidth/2);
			if(location[1]-mParentTop > 0){
				VdsAgent.showAtLocation(mPopupWindow, parent, Gravity.NO_GRAVITY, x, location[1]-mHeight);
			}else{
				VdsAgent.showAtLocation(mPopupWindow, parent, Gravity.NO_GRAVITY, x, mHeight/2);
			}
		}

	}
	/**
	 * dismiss
	 */
	public void dismiss(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.add_to_temp_btn:
			// With no listener registered, the tap is ignored.
			if(listener != null){
				listener.onAddTempClick();
			}
			break;
		default:
			break;
		}
	}

	public interface OnPopItemClickListener{
		/**
		 * 添加至回复模板点击监听
		 */
		void onAddTempClick();
	}
	private OnPopItemClickListener listener;
	public void setOnPopItemClickListener(OnPopItemClickListener listener){
		this.listener = listener;
	}
}
