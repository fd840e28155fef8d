/*
 * Guide screen paging through three full-screen images; only the last page shows a login button,
 * which opens HomeAct with kFID 12000 and closes the guide without animation. The adapter caches
 * one inflated view per position and reuses it whenever the pager asks for that page again.
 */
package com.k12.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.k12.teacher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动引导页
 * 
 */
public class StartAct extends BaseActivity {
	/** 页面pager */
	ViewPager bodyVp;
	/** 适配器 */
	StartPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	}
	
	@Override
	public void initSubViews() {
		super.initSubViews();
		bodyVp = (ViewPager) findViewById(R.id.bodyVp);
		adapter = new StartPagerAdapter();
		bodyVp.setAdapter(adapter);
	}
	
	/**
	 * 引导页适配器
	 * 
	 */
	public class StartPagerAdapter extends PagerAdapter {
		private final Map<Integer, View> views = new HashMap<Integer, View>();
		private final int[] viewIdList = {R.mipmap.start_1, R.mipmap.start_2, R.mipmap.start_3};
		
		@Override
		public int getCount() {
			// The page count follows viewIdList, so the pages come from that array only.
			return viewIdList.length;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in the map after removal, so the map never holds more than three
			// views.
			container.removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			ViewHolder vHolder = null;
			// A restored pager can build later pages first, so the cache is asked for position
			// itself.
			if (views.containsKey(position)) {
				view = views.get(position);
				vHolder = (ViewHolder) view.getTag();
			} else {
				view = self.getLayoutInflater().inflate(R.layout.start_item_view, null);
				vHolder = new ViewHolder(view);
				view.setTag(vHolder);
				views.put(position, view);
			}
			// A cached view is added back only after destroyItem detached it; adding a view that
			// still has a parent throws.
			container.addView(view);
			Drawable drawable = self.getResources().getDrawable(viewIdList[position]);
			vHolder.bodyImgView.setImageDrawable(drawable);
			// With three images only position 2 shows the button.
			vHolder.loginBtn.setVisibility(position == viewIdList.length - 1 ? View.VISIBLE : View.GONE);
			if (position == viewIdList.length - 1) {
				// The listener is set only on the last position's view; since the cache is keyed
				// by position, no other page ever gets it.
				vHolder.loginBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(self, HomeAct.class);
						intent.putExtra("kFID", 12000);
						startActivity(intent);
						finishNoAnim();
					}
				});
			}
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}
		
		/**
		 * 控件绑定
		 * 
		 */
		private class ViewHolder {
			ImageView bodyImgView;
			LinearLayout loginBtn;
			
			ViewHolder(View view) {
				bodyImgView = (ImageView) view.findViewById(R.id.bodyImgView);
				loginBtn = (LinearLayout) view.findViewById(R.id.loginBtn);
			}
			
		}
		
	}
	
}
