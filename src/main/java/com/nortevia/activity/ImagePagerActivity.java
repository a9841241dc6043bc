/*
 * Reuses the image pager from NetImagePagerActivity for local files and adds a delete button.
 * Deleting removes the current path from the shared urls list. Closing, by any route, returns the
 * remaining paths as the result.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * 已选评论图片的大图浏览（image_urls是本地路径），可删除当前图片；
 * 关闭时把剩下的路径作为newImgList返回
 */
public class ImagePagerActivity extends NetImagePagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View delete = findViewById(R.id.image_pager_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the current page index. When the last image is deleted the page
				// closes; otherwise the adapter rebuilds its pages and the indicator is
				// recomputed.
				urls.remove(pager.getCurrentItem());
				if (urls.isEmpty()) {
					finish();
				} else {
					pager.getAdapter().notifyDataSetChanged();
					showIndicator();
				}
			}
		});
	}

	@Override
	protected String getImageUri(String url) {
		return "file://" + url;
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// 复制一份：调用方收到结果时会先清空它自己的列表
		data.putStringArrayListExtra("newImgList", new ArrayList<String>(urls));
		// RESULT_OK is set on every close, back included, so the caller always receives the
		// trimmed list.
		setResult(RESULT_OK, data);
		super.finish();
	}
}
