/*
 * Onboarding screen: a four-image pager with a dot indicator and three entry buttons. Register and
 * login are started for a result with request codes 13 and 14, and the result decides the next
 * screen. Result code 15 opens ValidateActivity with the returned phone and pwd. Result code 16
 * opens MainActivity. The experience button opens the preview list without waiting for a result.
 */
package com.evrovex.secret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.secret.R;
import com.evrovex.view.JazzyViewPager;
import com.evrovex.view.OutlineContainer;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private Button joinBtn;
	private TextView loginBtn, experienceBtn;
	
	/**
	 * Each page is a plain ImageView. It is registered with the pager by position so that
	 * destroyItem can find it later. isViewFromObject unwraps an OutlineContainer, because the
	 * matching view may arrive wrapped in one.
	 */
	class MyPagerAdapter extends PagerAdapter {  
		private int[] sDrawables = { R.drawable.guide_1,  
				R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };  
		  
		public int getCount() {  
			return sDrawables.length;  
		}  
		  
		public View instantiateItem(ViewGroup container, int position) {  
			ImageView imageView = new ImageView(container.getContext());  
		    imageView.setImageResource(sDrawables[position]);  
		    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
		    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,  
		    		ViewGroup.LayoutParams.MATCH_PARENT);  
		  
		    viewPager.setObjectForPosition(imageView, position);  
		    return imageView;  
		}  
		  
		public void destroyItem(ViewGroup container, int position, Object object) {  
			container.removeView(viewPager.findViewFromObject(position));  
		}  
		  
		public boolean isViewFromObject(View view, Object object) {  
		    if (view instanceof OutlineContainer) {  
		    	return ((OutlineContainer) view).getChildAt(0) == object;  
		    } else {  
		    	return view == object;  
		    }  
		}  
	}  

	private JazzyViewPager viewPager;
	/**
	 * Index of the current page. Its dot is kept disabled, and every other dot is enabled.
	 */
	private int curIdx = 0;
	private ImageView[] dotViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide2);
		
		initView();
	}	

	@Override
	public void initView() {
		joinBtn = (Button) findViewById(R.id.join_btn);
		joinBtn.setOnClickListener(this);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		experienceBtn = (TextView) findViewById(R.id.experience_btn);
		experienceBtn.setOnClickListener(this);
		
		LinearLayout dotContainer = (LinearLayout) findViewById(R.id.dot_container);
		// The number of dots comes from the layout's children, not from the adapter.
		// changeCurDotBg indexes this array by page position, so there must be at least four dots.
		int size = dotContainer.getChildCount();
		dotViews = new ImageView[size];
		for (int i = 0; i < size; i++) {
			dotViews[i] = (ImageView) dotContainer.getChildAt(i);
		}
		dotViews[curIdx].setEnabled(false);
		
        viewPager = (JazzyViewPager) findViewById(R.id.viewpager);  
        
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);  
        viewPager.setPageMargin(30);  

        viewPager.setOnPageChangeListener(this);
        MyPagerAdapter adapter = new MyPagerAdapter();  
        viewPager.setAdapter(adapter);  
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.join_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 13);
			MobclickAgent.onEvent(mContext, "to_join");//友盟点击加入
			break;
		case R.id.login_btn:
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivityForResult(intent2, 14);
			MobclickAgent.onEvent(mContext, "existing_account");//友盟点击已有账号
			break;
		case R.id.experience_btn:
			Intent intent3 = new Intent(this, ExperienceActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, as when the user backs out of register or login, leaves this screen
		// open.
		if(null == data) {
			return;
		}
		Intent intent = null;
		if(resultCode == 15) {
			intent = new Intent(this, ValidateActivity.class);
			intent.putExtra("phone", data.getStringExtra("phone"));
			intent.putExtra("pwd", data.getStringExtra("pwd"));
		} else if(resultCode == 16) {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		changeCurDotBg(pos);
	}

	/**
	 * Re-enables the old dot and disables the new one. Example: moving from page 0 to page 2
	 * enables dot 0, disables dot 2 and sets curIdx to 2. Selecting the same page changes nothing.
	 */
	private void changeCurDotBg(int idx) {
		if(curIdx != idx) {
			dotViews[curIdx].setEnabled(true);
			dotViews[idx].setEnabled(false);
			curIdx = idx;
		}
	}

}
