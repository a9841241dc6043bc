/*
 * Tests a task's comments: writing one with text and pictures picked from the gallery, opening a
 * file attached to a comment, and viewing comment pictures full size. openTask makes a new project
 * and task for the manager, posts any setup comments straight to the server and opens the task's
 * detail from the my-tasks list. pictures and loaded then find a comment's picture grid and wait
 * on it. The pictures come from DCIM/Camera on external storage.
 */
package com.nortevia.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nortevia.activity.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 31-33: a task's comments with pictures and files. */
public class CommentJobsTest extends WorkTest {

	/** Opens the detail of a new task of mine whose comments the setup wrote; returns its id. */
	private String openTask(String... comments) throws Exception {
		String t = task(project("评论项目", 1), "讨论的任务", managerId, LATER);
		// comments run in pairs of content and comma-separated file ids, so an odd count throws.
		for (int i = 0; i < comments.length; i += 2)
			post("comment.action", "taskId", t, "content", comments[i], "fileIds", comments[i + 1]);
		device.tap("我的任务");
		device.waitFor(() -> showing("讨论的任务"));
		device.pick("myTaskList", row("myTaskList", "讨论的任务"));
		// The title with its status shows that the detail has loaded.
		device.waitFor(() -> showing("讨论的任务  (进行中)"));
		return t;
	}

	private ViewGroup pictures(String comment) {
		return (ViewGroup) rowView("content_list", comment).findViewById(R.id.selected_images);
	}

	/**
	 * True only when the grid has exactly n children and each image has a drawable, so it checks
	 * both the count and that every picture has loaded.
	 */
	private static boolean loaded(ViewGroup grid, int n) {
		if (grid.getChildCount() != n)
			return false;
		for (int i = 0; i < n; i++) {
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.img_item_image)).getDrawable() == null)
				return false;
		}
		return true;
	}

	private static byte[] camera(int n) throws Exception {
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + n + ".png").toPath());
	}

	@Test
	public void commentWithTextAndPickedPictures() throws Exception {
		openAsManager();
		String t = openTask();
		device.tap("写评论");
		device.type("communicate_content", "附上现场照片");
		device.tap("添加图片");
		device.pick("imgdirs_list", 0);
		AdapterView<?> cells = (AdapterView<?>) device.find("imgdirs_grid");
		// The file of the second cell is remembered, because the second picked picture is deleted
		// later and must not reach the server.
		String removed = new File((String) cells.getItemAtPosition(1)).getName();
		for (int i = 0; i < 3; i++)
			cells.getChildAt(i).performClick();
		device.run(300);
		assertTrue(showing("已选择3张"));
		device.tap("operate_layout");
		assertEquals("WriteCommentActivity", top());
		ViewGroup picked = (ViewGroup) device.find("showSelImg");
		assertEquals(3, picked.getChildCount());
		picked.getChildAt(1).findViewById(R.id.delImg).performClick();
		device.run(300);
		assertEquals(2, picked.getChildCount());

		// the pictures are sent off the main thread, which does not stop for a second a picture
		long sent = System.currentTimeMillis();
		device.find("operate_TextView").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(System.currentTimeMillis() - sent < 1500);
		assertTrue(device.waitFor(() -> "TaskDetailActivity".equals(top()) && showing("附上现场照片")));
		// The newest comment is first in the reply and must carry the two remaining files.
		JSONArray files = post("comments.action", "taskId", t).getJSONArray("comments").getJSONObject(0).getJSONArray("commentFiles");
		assertEquals(2, files.length());
		assertFalse(files.toString().contains(removed));
		assertTrue(device.waitFor(() -> loaded(pictures("附上现场照片"), 2)));
	}

	@Test
	public void openCommentFile() throws Exception {
		openAsManager();
		// the app reads text files as GBK, as Chinese office machines write them
		openTask("纪要见附件", upload("纪要.txt", "会议纪要：周五交付".getBytes("GBK")));
		// first out of reach of the server: the failed download is not kept as the file
		serverDown();
		device.tap("纪要.txt");
		assertTrue(device.waitFor(() -> "连接服务器超时，下载失败!".equals(toast())));
		serverBack();
		device.tap("纪要.txt");
		assertTrue(device.waitFor(() -> !device.outside.isEmpty()));
		Intent view = device.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The opened file holds the GBK text re-encoded as UTF-8 with a trailing newline.
		assertEquals("会议纪要：周五交付\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void viewCommentPicturesFullSize() throws Exception {
		openAsManager();
		openTask("两张图", upload("a.png", camera(1)) + "," + upload("b.png", camera(2)));
		assertTrue(device.waitFor(() -> loaded(pictures("两张图"), 2)));
		View second = pictures("两张图").getChildAt(1);
		((AdapterView<?>) pictures("两张图")).performItemClick(second, 1, 1);
		device.run(500);
		assertEquals("NetImagePagerActivity", top());
		assertTrue(showing("2/2"));
		ViewGroup pager = (ViewGroup) device.find("image_pager");
		// The pager must hold two pages, and each must have its picture loaded.
		assertTrue(device.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null)
					return false;
			return pager.getChildCount() == 2;
		}));
	}
}
