/*
 * Full-screen pager over the ids in the "image_urls" extra. It opens at "image_index" and shows a
 * "current/total" indicator. Each page is an ImageView created on demand and filled by ImageLoader
 * from getImageUri. Subclasses override getImageUri and also use the protected urls, pager and
 * showIndicator members.
 */
package com.nortevia.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.base.PubBaseActivity;
import com.nortevia.utils.UrlAddress;

import java.util.ArrayList;

/**
 * 评论图片大图浏览：image_urls是评论图片的文件id，从第image_index张开始，左右滑动切换
 */
public class NetImagePagerActivity extends PubBaseActivity {
	/**
	 * The adapter reads this list live, so changes made by subclasses appear after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<String> urls;
	protected ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = getIntent().getStringArrayListExtra("image_urls");
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagesAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		// Set after the adapter is attached so the index falls within range; showIndicator is then
		// called directly so the indicator is also set when no page change is reported, for
		// example at index 0.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		showIndicator();
		findViewById(R.id.image_pager_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 图片的地址 */
	protected String getImageUri(String url) {
		// An id such as "42" becomes commentBigImage + "42".
		return UrlAddress.commentBigImage + url;
	}

	protected void showIndicator() {
		// The indicator is 1-based: page index 2 of 5 shows "3/5".
		indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
	}

	private class ImagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for each page and removed again in destroyItem.
			ImageView imageView = new ImageView(container.getContext());
			ImageLoader.getInstance().displayImage(getImageUri(urls.get(position)), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 删除图片后所有页面重新生成
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
