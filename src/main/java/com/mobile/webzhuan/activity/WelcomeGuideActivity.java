/*
 * Runs a full-screen, four-page swipe guide with a row of dot indicators and starts login or
 * registration when the start button is tapped. The page images come from a "|"-separated setting,
 * one entry per page in the order of pageLayouts. Tapping a dot moves the pager through setCurView
 * and setCurDot, while a swipe reaches setCurDot through PageChangeListener. currentIndex is the
 * shared record of the enabled dot. The activity listens on the default EventBus from onCreate to
 * onDestroy; a UserEvent whose type is not 2 stores two preference flags, opens MainActivity and
 * closes the guide.
 */
package com.mobile.webzhuan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.event.UserEvent;
import com.mobile.webzhuan.event.WXLoginEvent;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.manager.SharedPreferencesManager;
import com.mobile.webzhuan.manager.UserManager;
import com.mobile.webzhuan.util.ContactUtil;
import com.mobile.webzhuan.util.UIUtils;
import com.mobile.webzhuan.util.UriUtil;
import com.mobile.webzhuan.view.GuideViewPagerAdapter;
import com.mobile.webzhuan.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 欢迎和引导界面
 */
public class WelcomeGuideActivity extends Activity implements OnClickListener{

	private ViewPager viewPager;	//用来放置界面切换

	private TextView nextBtn;		//下一步
	private TextView startBtn;		//开始按钮

	private GuideViewPagerAdapter adapter;	//适配器父类的指针，适应不同种类view页面
	private List<View> pages;				//list 存放需要共切换视图
	private ImageView[] dots;				//页面切换圆点数据
	/**
	 * Index of the one enabled dot; initDots sets it to 0 and setCurDot moves it.
	 */
	private int currentIndex;				//现在的圆点视图

	private TextView jumpTextview;
	private TextView loginTips;

	/**
	 * The length of this array fixes the number of pages, dots and image entries read. The layout
	 * with id ll must have at least that many ImageView children, because initDots casts child i
	 * for each page.
	 */
	private static final int[] pageLayouts = new int[]{

			R.layout.guide_fragment1,
			R.layout.guide_fragment3,
			R.layout.guide_fragment2,
			R.layout.guide_fragment4
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android needs window features to be requested before setContentView adds the content, so
		// this must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_guide);
		// Paired with the unregister in onDestroy; until then, WXLoginEvent and UserEvent are
		// delivered to this activity on the main thread.
		EventBus.getDefault().register(this);

		pages = new ArrayList<>();

		jumpTextview = findViewById(R.id.guide_jump);

		loginTips = findViewById(R.id.activity_login_protocol_tv);
		loginTips.setText(Html.fromHtml("登录即代表阅读并同意" + "<<b>" + "用户协议" + "</b>"));
		loginTips.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Opens the agreement in the in-app WebActivity through a scheme URI that carries
				// the page address and title as query parameters.
				UriUtil.gotoUri(WelcomeGuideActivity.this, "WebZhuan://WebActivity?url=http://agreement.example/localget/500.html&title=手赚最前线用户协议", 0);
			}
		});

		// setCurDot makes this text visible and underlined once the last page is reached; tapping
		// it opens the contact flow.
		jumpTextview.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				ContactUtil.contactUs(WelcomeGuideActivity.this);
			}
		});

		startBtn = findViewById(R.id.guide_enter);
		startBtn.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {

				// The tap only starts login or registration; leaving the guide happens later, in
				// onUserEvent.
				loginRegister(WelcomeGuideActivity.this);

			}
		});
		nextBtn =  findViewById(R.id.guide_next);
		nextBtn.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
			}
		});

		String img = ParamSettingsManager.getInstance().getWelImg();
		// The welcome image setting is a "|"-separated list read by page index, so it needs at
		// least one entry per layout in pageLayouts; fewer entries throw
		// ArrayIndexOutOfBoundsException in the loop below.
		String[] array = img.split("\\|");

		for (int i = 0; i < pageLayouts.length; i++) {
			// Inflated without a parent, so the view's place in the pager is set when the pager
			// shows it.
			View mView = LayoutInflater.from(this).inflate(pageLayouts[i], null);
			final ImageView imageView = mView.findViewById(R.id.guide_img);

			// The drawable is set as the background, so it is stretched to the view's bounds.
			// onLoadFailed only calls super, so a failed load leaves that page without an image.
			final SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
				}
				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					imageView.setBackgroundDrawable(resource);
				}
			};

			// Element i of the split setting feeds page i, so the order of entries must match the
			// order of pageLayouts, not the numbering in the layout names.
			Glide.with(this).load(array[i]).into(simpleTarget);

			// pages[i] lines up with pageLayouts[i] and image entry i.
			pages.add(mView);
		}


		viewPager = findViewById(R.id.vp_guide);
		adapter = new GuideViewPagerAdapter(pages);
		viewPager.setAdapter(adapter);

		// Swipes only need the dots updated, because the pager has already changed page.
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Must run before any page change or dot tap, since setCurDot indexes dots.
		initDots();

		UIUtils.showYingDialog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 展示圆点
	 */
	private void initDots()
	{
		// Child i becomes dot i and is tagged with i, which onClick reads back; every dot starts
		// disabled.
		LinearLayout layout = findViewById(R.id.ll);

		dots = new ImageView[pageLayouts.length];

		for (int i = 0; i < pageLayouts.length; i++) {

			dots[i] = (ImageView) layout.getChildAt(i);
			dots[i].setEnabled(false);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		// Only the first dot is enabled, to match the pager's first page.
		dots[currentIndex].setEnabled(true);
	}

	private void setCurDot(int position) {
		// The upper bound accepts position == pageLayouts.length, which is not a valid index into
		// dots.
		if (position < 0 || position > pageLayouts.length || currentIndex == position) {
			return;
		}
		dots[position].setEnabled(true);
		// After the guard, position differs from currentIndex, so exactly one dot ends up enabled.
		// For example, moving from 1 to 3 enables dot 3 and disables dot 1.
		dots[currentIndex].setEnabled(false);
		currentIndex = position;

		// With four layouts this fires at position 3. Nothing here hides the jump text again when
		// the user swipes back.
		if(currentIndex == pageLayouts.length - 1) {
			jumpTextview.setVisibility(View.VISIBLE);
			jumpTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	private void setCurView(int position) {

		if (position < 0 || position >= pageLayouts.length) {
			return;
		}
		// If the pager reports this change through onPageSelected, the setCurDot call that follows
		// in onClick finds currentIndex already equal and returns.
		viewPager.setCurrentItem(position);

	}

	@Override
	public void onClick(View v) {
		// This activity is the click listener for the dots, whose tags are the Integer indexes set
		// in initDots.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);

	}

	private void enterMainActivity() {

		// The first flag is stored as true before MainActivity starts. The second is stored as
		// false after startActivity, and finish() keeps Back from returning to the guide.
		SharedPreferencesManager.getInstance().putBoolean("9492296c0776e64b", true);

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		SharedPreferencesManager.getInstance().putBoolean("c0daa58b09a81efb", false);
		finish();
	}

	/**
	 * Of the three callbacks, only onPageSelected acts.
	 */
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}
		@Override
		public void onPageScrolled(int position,
								   float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {

			setCurDot(position);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * A non-null event repeats the same UserManager.loginRegister("") call the start button makes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWXLoginEvent(WXLoginEvent event) {
		if (event != null) {
			System.out.println("czs=====onWXLoginEvent");
			UserManager.getInstance().loginRegister("");
		}
	}

	/**
	 * An event of type 2 is ignored. Any other type, for example 1, goes to enterMainActivity.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(UserEvent event) {
		if(event != null) {
			if(event.getType() ==2) {
				return;
			}else {
				enterMainActivity();
			}
		}else {
			enterMainActivity();
		}
	}

	public void loginRegister(Context context) {
		UserManager.getInstance().loginRegister("");
	}


}
