/*
 * Builds PopupWindows that close on a touch outside them, and shows an array of strings as a list
 * popup beside an anchor view. showPopupWindow takes a base window from newBasicPopupWindow, fills
 * it with the list layout, and routes item taps to the listener before closing. It then measures
 * the content and picks a position and animation from the screen quarter holding the anchor's
 * top-left corner. getBasicPopupWindow builds the same base window with an animation style chosen
 * by the caller.
 */
package com.evrovex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrovex.secret.R;

public class PopupWindowHelper {
	/**
	 * Gets the zero-based position of the tapped entry in menu_list.
	 */
	public interface OnItemSelectListener {
		public void onItemSelect(int index);
	}

	/** 
     * 获取一个只有了基本属性的PopupWindow 
     * 
     * @return PopupWindow 
     */  
    public static PopupWindow newBasicPopupWindow(Context context) {  
        final PopupWindow window = new PopupWindow(context);  
        // Touch拦截器，观测Touch事件 
        window.setTouchInterceptor(new View.OnTouchListener() {  
            // Outside touches reach this interceptor as ACTION_OUTSIDE because outside touch is
            // enabled below; they are consumed after dismissing, while returning false lets every
            // other touch reach the content.
            public boolean onTouch(View v, MotionEvent event) {  
                // 如果当达到指定条件之后PopupWindow就消失了，就返回true  
                // 如果没有达到指定条件，就返回false  
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {  
                    window.dismiss();  
                    return true;  
                }  
                return false;  
            }  
        });  
        // PopupWindow的宽高随内容自适应  
        window.setWidth(LayoutParams.WRAP_CONTENT);  
        window.setHeight(LayoutParams.WRAP_CONTENT);  
        // 设置PopupWindow的可触 
        window.setTouchable(true);  
        // 设置允许PopupWindow的内容聚焦  
        window.setFocusable(true);  
        // 设置PopupWindow的外部可触摸  
        window.setOutsideTouchable(true);    
        // 设置PopupWindow的背景  
        window.setBackgroundDrawable(new BitmapDrawable());  
        return window;  
    }

	public static void showPopupWindow(Activity context, View lyDownMenu, String[] menu_list, final OnItemSelectListener listener) {
		// Declared final so the item click handler can dismiss the same window.
		final PopupWindow window = newBasicPopupWindow(context);  
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = mLayoutInflater.inflate(R.layout.popup_layout, null);
		ListView listview = (ListView) popupView.findViewById(R.id.listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.popup_item, R.id.item_txt, menu_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null listener is allowed; the tap still closes the popup.
				if(listener != null){
					listener.onItemSelect(position);
				}
				window.dismiss();
			}
		});
		window.setContentView(popupView);
              
  
        int sW = context.getWindowManager().getDefaultDisplay().getWidth();  
        int sH = context.getWindowManager().getDefaultDisplay().getHeight();  
        System.out.println("(sW,sH)==>" + sW+"-"+sH);
        // 控件的位置信息  
        int[] Lxy = new int[2];  
        // 获得控件菜单按钮的位置信息  
        lyDownMenu.getLocationOnScreen(Lxy);  
        System.out.println("(Lx,Ly)==>" + Lxy[0] + "-" + Lxy[1]);
        int aW = lyDownMenu.getWidth();  
        int aH = lyDownMenu.getHeight();  
        System.out.println("(aW,aH)==>" + aW + "-" + aH);
        // 将要弹出的窗口的实际大小  
        popupView.measure(View.MeasureSpec.makeMeasureSpec(sW, View.MeasureSpec.AT_MOST),
        		View.MeasureSpec.makeMeasureSpec(sH, View.MeasureSpec.AT_MOST));
        // Measuring with AT_MOST screen bounds yields the content size before showing, which the
        // placement offsets below need because the window itself is WRAP_CONTENT.
        int w = popupView.getMeasuredWidth();  
        int h = popupView.getMeasuredHeight();  
        System.out.println("(w,h)==>" + w + "-" + h);
        
        int showLX,showLY;
        // A top edge exactly at the screen midpoint counts as the upper half, so the menu opens
        // downward.
        if(Lxy[1] <= sH / 2.0){
        	System.out.println("在屏幕的上半部分==>T");
        	if(Lxy[0] <= sW / 2.0){
        		System.out.println("在屏幕的上半部分左边==>T-L");
        		window.setAnimationStyle(R.style.Animations_PopDownMenuLeft);
        		showLX = Lxy[0] ;
        		// Places the popup directly below the anchor, left edges aligned.
        		showLY = Lxy[1] + aH;
        	}else{
	        	System.out.println("在屏幕的上半部分右边==>T-R");
	        	window.setAnimationStyle(R.style.Animations_PopDownMenuRight);
	        	// Right-aligns the popup a third of the anchor's width inside its right edge; for
	        	// example, x=600, aW=90, w=300 gives 600+90-300-30=360, so the popup ends at 660,
	        	// 30 px short of the anchor's right edge at 690.
	        	showLX = Lxy[0] + aW - w - aW/3;
	        	showLY = Lxy[1] + aH;
        	}
        }else{
        	System.out.println("在屏幕的下半部分==>B");
        	if(Lxy[0] <= sW / 2.0){//在左边
        		System.out.println("在屏幕的下半部分左边==>B-L");
	        	window.setAnimationStyle(R.style.Animations_GrowFromBottomLeft);
	        	showLX = Lxy[0] ;
	        	// Opens upward with a gap of aH+aH/3 between the popup's bottom and the anchor's
	        	// top; for example, y=1500, aH=60, h=400 gives 1500-400-60-20=1020, so the bottom
	        	// sits at 1420, 80 px above the anchor.
	        	showLY = Lxy[1] - h - aH - aH/3;
        	}else{
	        	System.out.println("在屏幕的下半部分右边==>B-R");
	        	window.setAnimationStyle(R.style.Animations_GrowFromBottomRight);
	        	// Uses the same right alignment as the upper-right case, only reordered.
	        	showLX = Lxy[0] - w + aW - aW/3;
	        	showLY = Lxy[1] - h - aH - aH/3;
        	}
        }
        // With NO_GRAVITY the offsets are screen coordinates from the top-left; the anchor view
        // only supplies the window to attach to.
        window.showAtLocation(lyDownMenu, Gravity.NO_GRAVITY, showLX, showLY);  
	}
	
	
	/** 
     * 获取一个只有了基本属性的PopupWindow 
     * 
     * @return PopupWindow 
     */  
    public static PopupWindow getBasicPopupWindow(Context context, int animationStyleId) {  
        // Matches newBasicPopupWindow, except that it also applies the given animation style
        // before returning.
        final PopupWindow window = new PopupWindow(context);  
        // Touch拦截器，观测Touch事件 
        window.setTouchInterceptor(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                // 如果当达到指定条件之后PopupWindow就消失了，就返回true  
                // 如果没有达到指定条件，就返回false  
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {  
                    window.dismiss();  
                    return true;  
                }  
                return false;  
            }  
        });  
        // PopupWindow的宽高随内容自适应  
        window.setWidth(LayoutParams.WRAP_CONTENT);  
        window.setHeight(LayoutParams.WRAP_CONTENT);  
        // 设置PopupWindow的可触 
        window.setTouchable(true);  
        // 设置允许PopupWindow的内容聚焦  
        window.setFocusable(true);  
        // 设置PopupWindow的外部可触摸  
        window.setOutsideTouchable(true);    
        // 设置PopupWindow的背景  
        window.setBackgroundDrawable(new BitmapDrawable());  
        // 设置动画  
        window.setAnimationStyle(animationStyleId);  
        return window;  
    }
}
