/*
 * Turns the folder list into a multi-image picker. Opening a folder swaps the list for a grid in
 * the same page. Taps in the grid come back as handler messages that toggle paths in one selection
 * list, and that list survives switching folders. The confirm button broadcasts the selected paths
 * as "files" under WriteCommentActivity.ACTION_NAME and closes the page.
 */
package com.nortevia.activity;

import android.content.Intent;
import android.os.Message;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevia.adapter.ImgAdapter;
import com.nortevia.utils.FileTraversal;

import java.util.ArrayList;

/**
 * 评论选图：先选文件夹，再在文件夹里选多张（可跨文件夹），最多9张减去已选的pictureNum张；
 * 确定后用广播SEND（files）发回WriteCommentActivity
 */
public class ImgFileListActivity extends ImgDirsActivity {
	private static final int MAX_NUM = 9;
	private int leftNum;
	/**
	 * One list shared with every ImgAdapter through setChecked, so check marks stay correct across
	 * folders.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private FileTraversal fileTraversal;
	private ImgAdapter imgAdapter;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pictureNum = getIntent().getStringExtra("pictureNum");
		// Remaining quota: "pictureNum" of "3" leaves 6 more, and a missing extra leaves 9.
		leftNum = MAX_NUM - (pictureNum == null ? 0 : Integer.parseInt(pictureNum));
		setHeadTitle("选择图片");
		gridView = (GridView) findViewById(R.id.imgdirs_grid);
		((TextView) findViewById(R.id.operate_textView)).setText("确定");
		findViewById(R.id.operate_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WriteCommentActivity.ACTION_NAME);
				intent.putStringArrayListExtra("files", selected);
				sendBroadcast(intent);
				finish();
			}
		});
	}

	@Override
	protected void openFolder(FileTraversal fileTraversal) {
		this.fileTraversal = fileTraversal;
		imgAdapter = new ImgAdapter(this, fileTraversal, handler);
		// The adapter reads this same list object, so toggles show after notifyDataSetChanged.
		imgAdapter.setChecked(selected);
		gridView.setAdapter(imgAdapter);
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// The message's position indexes the folder that is open now.
			String path = fileTraversal.filecontent.get(msg.getData().getInt("position"));
			// A tap on a selected path removes it. A new path is added only while the count is
			// below leftNum. Otherwise the toast names the overall limit of 9, not leftNum.
			if (selected.contains(path)) {
				selected.remove(path);
			} else if (selected.size() < leftNum) {
				selected.add(path);
			} else {
				showToast("最多只能选择" + MAX_NUM + "张图片");
			}
			setHeadTitle("已选择" + selected.size() + "张");
			imgAdapter.notifyDataSetChanged();
		}
		return super.handleMessage(msg);
	}

	// 在文件夹里时返回文件夹列表，否则回到评论页面
	@Override
	public void onBackPressed() {
		// Back from the grid returns to the folder list and keeps the selection; back from the
		// list closes the page without broadcasting.
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
}
