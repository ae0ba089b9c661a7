/*
 * A small drop-down menu with two items, change address and cancel reservation, shown under the
 * detail screen's menu button. The constructor sizes and styles the window, then inflates its
 * content. Each click is forwarded to the ReservationOperateListener, and then the window
 * dismisses itself.
 */
package com.peldenia.dt.pages.patient;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

public class ReservationPopWindow extends PopupWindow implements View.OnClickListener{
	
	private static final String TAG_PRICE_DIALOG = "price_dialog";
	
	/**
	 * Implemented by the host screen: onChanged answers the change item and onCanceled answers the
	 * cancel item.
	 */
	public interface ReservationOperateListener {
		void onChanged();
		void onCanceled();
	}
	
	private FragmentActivity context;
	private ReservationOperateListener listener;
	
	public ReservationPopWindow(FragmentActivity context, ReservationOperateListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		initOptions(context);
		initView(context);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.reservation_chang_item:
			// A null listener is allowed; the click then only closes the window.
			if (listener != null) {
				listener.onChanged();
			}
			break;
			
		case R.id.reservation_cancel_item:
			if (listener != null) {
				listener.onCanceled();
			}
			break;
			
		default:
			break;
		}	
		// Runs after every click, once the listener call has returned, so the menu never stays
		// open behind the dialog or activity it triggered.
		dismiss();
	}
	
	private void initOptions(FragmentActivity context) {
    	DisplayMetrics dm = new DisplayMetrics();
    	context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 140 dp converted to pixels, for example 280 px at density 2.0. The height
        // follows the content.
        int width = (int) (140 * dm.density);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		// Focusable, outside-touchable and a transparent background drawable together let a touch
		// outside the window or the back key dismiss it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
	}
	
	private void initView(Activity context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.reservation_pop_window, null);
		contentView.findViewById(R.id.reservation_chang_item).setOnClickListener(this);
		contentView.findViewById(R.id.reservation_cancel_item).setOnClickListener(this);
		setContentView(contentView);
	}
}
