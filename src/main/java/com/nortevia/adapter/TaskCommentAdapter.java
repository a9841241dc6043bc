/*
 * Shows task comments, each with the speaker, time, content and avatar, plus a nested grid of
 * attached images and a nested list of text files. For every bound row it builds new child
 * adapters from that comment's lists. It hides the grid when there are no images and clears the
 * list's adapter when there are no files. Tapping an image opens NetImagePagerActivity with the
 * tapped index and the comment's full URL list. The handler is used only by being passed down to
 * each text-file adapter.
 */
package com.nortevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortevia.activity.NetImagePagerActivity;
import com.nortevia.activity.R;
import com.nortevia.entity.TaskComment;
import com.nortevia.entity.TextFile;
import com.nortevia.view.MyGridView;
import com.nortevia.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import com.nortevia.utils.UrlAddress;

public class TaskCommentAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<TaskComment> list;
	/**
	 * Not used for sending here; it is passed on to every CommentTextFileAdapter created in
	 * getView.
	 */
	private Handler handler;
	
	public TaskCommentAdapter(Context c, List<TaskComment> list, Handler handler) {
		this.context = c;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		
		if(convertView == null){
			holder= new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.taskcomments_item, null);
			holder.spokesMan = (TextView) convertView.findViewById(R.id.spokes_man);
			holder.spokesTime = (TextView) convertView.findViewById(R.id.spokes_time);
			holder.spokesContent = (TextView) convertView.findViewById(R.id.spokes_content);
			holder.img = (ImageView) convertView.findViewById(R.id.spoke_img);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.selected_images);
			holder.listView = (MyListView) convertView.findViewById(R.id.textFileList);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		
		holder.spokesMan.setText(((TaskComment)getItem(position)).getSpokesMan());
		holder.spokesTime.setText(((TaskComment)getItem(position)).getSpokesTime());
		holder.spokesContent.setText(((TaskComment)getItem(position)).getSpokesContent());
		// Passes null for options and listener, so the application-wide options and animation
		// listener used by the other adapters are not applied to this avatar.
		ImageLoader.getInstance().displayImage(UrlAddress.download_userImg+((TaskComment)getItem(position)).getSpokesBitmap(), holder.img,null,null);
		
		//评论图片列表和文本文件列表
		final List<String> commentFileList=list.get(position).getCommentFiles();
		List<TextFile> textFileList = list.get(position).getTextFiles();
		// Visibility is set on both branches because a recycled row may still be showing an
		// earlier comment's images.
		if(commentFileList !=null && commentFileList.size() > 0){
			holder.gridView.setVisibility(View.VISIBLE);
			CommentImagesAdapter adapter = new CommentImagesAdapter(context,commentFileList);
			holder.gridView.setAdapter(adapter);
		}else{
			holder.gridView.setVisibility(View.GONE);
		}
		//文本文件列表
		if(textFileList != null && textFileList.size() > 0){
			CommentTextFileAdapter textFilesAdapter = new CommentTextFileAdapter(context,textFileList,handler);
			holder.listView.setAdapter(textFilesAdapter);
		}else{
			// The list stays visible but gets no adapter, which drops any file rows left over from
			// a recycled view.
			holder.listView.setAdapter(null);
		}
		// The listener is reattached on every bind, even when the grid is hidden. Its position
		// parameter shadows the outer one and is the index of the tapped image within the grid,
		// not the comment row.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, commentFileList);
			}
		});
		
		return convertView;
	}
	
	//打开图片浏览界面
	private void imageBrower(int position, List<String> urls) {
        Intent intent = new Intent(context, NetImagePagerActivity.class);
        intent.putExtra("image_index", position);
        // The cast requires the comment's file list to actually be an ArrayList; any other List
        // implementation throws ClassCastException here.
        intent.putStringArrayListExtra("image_urls", (ArrayList<String>) urls);
        context.startActivity(intent);
    }
	
	/**
	 * Cached in each row's tag so recycled rows skip the view lookups.
	 */
	public static class viewHolder{
		TextView spokesMan;
		TextView spokesTime;
		TextView spokesContent;
		ImageView img;
		MyGridView gridView;
		MyListView listView;
	}

}
