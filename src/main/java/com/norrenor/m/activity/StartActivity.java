/*
 * Chooses between an intro pager and the login screen at launch. A boolean in the "start"
 * preferences records whether the intro has been seen. If it is set, login opens at once and this
 * activity finishes without a layout. Otherwise a banner pages through two splash images and a
 * final page, whose enter button opens login, stores the flag and finishes. The dot indicator
 * follows the pager and is hidden on the last page.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.norrenor.m.R;
import com.norrenor.m.adapter.BaseBannerAdapter;

import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity implements OnClickListener, OnPageChangeListener{
	
	private SliderBanner banner;
	private DotView indicator;
	private List<View> views;/*视图集合*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to false, so a fresh install or cleared app data shows the intro.
		if(isShown()){
			showLogin();
			finish();
		}else{
			setContentView(R.layout.splash_view);
			initComponents();
		}
	}
	
	private void initComponents(){
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.drawable.splash1);
		iv1.setScaleType(ScaleType.FIT_XY);
		
		ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.drawable.splash2);
		iv2.setScaleType(ScaleType.FIT_XY);
		
		LayoutInflater lif = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.start_view, null);
		view.findViewById(R.id.btn_enter).setOnClickListener(this);
		views = new ArrayList<View>();
		views.add(iv1);
		views.add(iv2);
		// The order of the list sets the page order; the enter view must stay last because
		// onPageSelected hides the dots at size - 1.
		views.add(view);
		banner = (SliderBanner)findViewById(R.id.slider_banner);
		ViewPager pager = (ViewPager)findViewById(R.id.banner_pager);
		pager.setOnPageChangeListener(this);
		indicator = (DotView)findViewById(R.id.banner_indicator);/*指示器*/
		
		banner.setAdapter(new BaseBannerAdapter(views));
		// One dot per page, which is 3 here.
		banner.setDotNum(views.size());
	}
	
	/**
	 * 是否显示
	 * @return
	 */
	private boolean isShown(){
		SharedPreferences sp = getSharedPreferences("start", MODE_PRIVATE);
		return sp.getBoolean("isShown", false);
	}
	
	/**
	 * 存储状态
	 */
	private void storeStatus(){
		SharedPreferences sp = getSharedPreferences("start", MODE_PRIVATE);
		Editor editor = sp.edit();
		// commit() writes synchronously, so the flag is stored before finish and is seen on the
		// next launch.
		editor.putBoolean("isShown", true).commit();
	}
	
	/**
	 * 显示登录页面
	 */
	private void showLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		showLogin();
		storeStatus();
		finish();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With three views, page 2 hides the dots and pages 0 and 1 show them.
		indicator.setVisibility(position==views.size()-1?View.INVISIBLE:View.VISIBLE);
		indicator.setSelected(position);/*指示器选择*/
	}
}
