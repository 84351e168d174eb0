/*
 * Shows nine help images in a swipeable pager, with a matching row of page indicators and a header
 * title. onCreate builds one ImageView per drawable and hands them to the pager adapter. It also
 * installs a page listener that, on each selection, sets the title from headStr and marks the
 * selected indicator while clearing the rest. The drawable, indicator and title arrays are all
 * indexed by the same page number.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2_Mobix.R;

public class UISettingHelp extends Activity implements View.OnClickListener {
	RMViewPagerAdapter mPagerAdapter = null;
	RMViewPager mPager = null;

	/**
	 * Must match the length of res_id, IndResIDs and headStr. The loop below reads res_id by it,
	 * and the page listener indexes headStr by the indicator position.
	 */
	final int PAGE_COUNT = 9;
	int[] IndResIDs = {
			R.id.iv_indicator_00,
			R.id.iv_indicator_01,
			R.id.iv_indicator_02,
			R.id.iv_indicator_03,
			R.id.iv_indicator_04,
			R.id.iv_indicator_05,
			R.id.iv_indicator_06,
			R.id.iv_indicator_07,
			R.id.iv_indicator_08,
	};
	String[] headStr = {
			"How to use",
			"Setup : Step 1",
			"Setup : Step 2",
			"Mobix : Presenter",
			"UI : Presenter",
			"Mobix : Touchpad",
			"UI : Touchpad",
			"Mobix : Keyboard",
			"UI : Keyboard",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_help);

		final TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("How to use");

		Button btn = (Button) findViewById(R.id.header_back);
		btn.setOnClickListener(this);

		mPager  = (RMViewPager)findViewById(R.id.vp_help);

		final int res_id[] = {
				R.drawable.help_img_0,
				R.drawable.help_img_1,
				R.drawable.help_img_2,
				R.drawable.help_img_3,
				R.drawable.help_img_4,
				R.drawable.help_img_5,
				R.drawable.help_img_6,
				R.drawable.help_img_7,
				R.drawable.help_img_8,
		};

		View[] views = new View[PAGE_COUNT];
		// Each image is set as a background, so it is stretched to fill its page.
		for(int i=0 ; i<PAGE_COUNT ; i++){
			views[i] = new ImageView(this);
			views[i].setBackgroundResource(res_id[i]);
		}

		mPagerAdapter  = new RMViewPagerAdapter();
		mPagerAdapter.addAllViews(views);

		mPager.setAdapter(mPagerAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			// Walks every indicator. For example, selecting page 2 sets the title "Setup : Step
			// 2", gives indicator 2 the indicator_02 image and gives the other eight indicator_01.
			public void onPageSelected(int pos) {
				for(int i=0 ; i<IndResIDs.length ; i++){
					if (pos == i) {
						tv.setText(headStr[i]);
					}
					// Indicators absent from the layout are skipped.
					ImageView iv = (ImageView)findViewById(IndResIDs[i]);
					if(iv != null) {
						iv.setBackgroundResource((i == pos)? R.drawable.indicator_02 : R.drawable.indicator_01);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		THLApp.TopActivity = this;
		if (THLApp.Config.isHeadSetPlugged && THLApp.Config.enableLaserPoint && THLApp.Config.isRot180Degree) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Resuming highlights the indicator of the page shown.
		ImageView iv = (ImageView)findViewById(IndResIDs[mPager.getCurrentItem()]);
		iv.setBackgroundResource(R.drawable.indicator_02);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
