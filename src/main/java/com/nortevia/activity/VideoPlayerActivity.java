/*
 * Plays the video at the "videoPath" intent extra full screen on a SurfaceView with a MediaPlayer.
 * Each time the surface is created, a PlayMovie thread resets and prepares the player, and the
 * onPreparedListener it installs starts playback, seeks to the saved position and starts the
 * updateSeekBar loop, which messages mHandler every second so the seek bar follows playback.
 * postSize keeps the position across pause and surface loss, and flag keeps the loop alive until
 * playback completes or the player is gone. Back, from the button or the key, releases the player
 * and finishes.
 */
package com.nortevia.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

public class VideoPlayerActivity extends Activity {

	private MediaPlayer mediaPlayer;
	/**
	 * Position in milliseconds saved on pause and on surface loss; surfaceCreated resumes from it
	 * when above zero, then zeroes it.
	 */
	private int postSize;

	private SurfaceView surfaceView;
	private Button playButton;
	private RelativeLayout backButton;
	private SeekBar seekbar;
	private updateSeekBar update;
	private String url;
	private View progressBarView;
	/**
	 * Keeps the update loop rescheduling; completion or a null player clears it, and play after
	 * completion sets it and starts a new loop.
	 */
	private boolean flag = true;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	/**
	 * Whether the top and bottom bars show; onPrepared hides them and sets false, and tapping the
	 * surface toggles.
	 */
	private boolean display;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		init();
		setListener();
	}

	private void init() {
		url = this.getIntent().getStringExtra("videoPath");
		mediaPlayer = new MediaPlayer();
		update = new updateSeekBar();

		setContentView(R.layout.videoplayer);

		backButton = (RelativeLayout) this.findViewById(R.id.backButton);
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		playButton = (Button) this.findViewById(R.id.playButton);
		// Disabled until onPrepared, so the button cannot start an unprepared player.
		playButton.setEnabled(false);
		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// surfaceCallback实现SurfaceHolder.Callback接口，目的是监听画面，然后设置给MediaPlayer设置画面
		surfaceView.getHolder().addCallback(new surfaceView());
		topLayout = (LinearLayout) this.findViewById(R.id.topLayout);
		bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		progressBarView = this.findViewById(R.id.pb);

	}

	private void setListener() {
		// 监听文件缓冲事件
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					}
				});

		// 监听mediaPlayer播放完毕事件
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						flag = false;
						playButton
								.setBackgroundResource(R.drawable.movie_play_bt);// 播放按钮
					}

				});
		// 监听mediaPlayer装载完毕事件
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// PlayMovie replaces this listener before every prepare, so it never receives
					// a prepared event.
					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});

		// 监听播放(停止或继续)按钮事件
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					playButton
							.setBackgroundResource(R.drawable.movie_play_bt);// 播放按钮
					mediaPlayer.pause();
					postSize = mediaPlayer.getCurrentPosition();
				} else {
					// Resuming after completion restarts the update loop, which ended when flag
					// went false.
					if (!flag) {
						flag = true;
						new Thread(update).start();
					}
					mediaPlayer.start();
					playButton
							.setBackgroundResource(R.drawable.movie_stop_bt);// 停止按钮
				}
			}
		});

		// 当手指划动滚动条改变视频播放的位置
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps bar progress to milliseconds, e.g. progress 25 of max 100 on a 200000 ms
				// video seeks to 50000 ms.
				int value = seekbar.getProgress() * mediaPlayer.getDuration()
						/ seekbar.getMax();
				mediaPlayer.seekTo(value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击画面切换控制栏的显示与隐藏
				if (display) {
					bottomLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					display = false;
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.VISIBLE);
					display = true;
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayerActivity.this.jumpInterface();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监控/拦截back返回键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			jumpInterface();
			break;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 停止播放并关闭当前界面
	 */
	private void jumpInterface() {
		// A playing player is stopped first; a paused or still preparing one is released too.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();

		// Nulling the field makes onDestroy skip a second release and makes mHandler end the
		// update loop.
		mediaPlayer = null;
		finish();
	}

	private class updateSeekBar implements Runnable {
		@Override
		public void run() {
			// The first run is on a plain thread and later ones are posted to mHandler; each tick
			// sends one message and, while flag holds, reschedules itself a second later.
			mHandler.sendMessage(Message.obtain());
			if (flag) {
				mHandler.postDelayed(update, 1000);
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				flag = false;
			} else if (msg.what == 2) {
				// PlayMovie could not load the video.
				progressBarView.setVisibility(View.GONE);
				Toast.makeText(VideoPlayerActivity.this, R.string.operate_fail, Toast.LENGTH_SHORT).show();
			} else if (mediaPlayer.isPlaying()) {
				flag = true;
				int position = mediaPlayer.getCurrentPosition();
				int mMax = mediaPlayer.getDuration();
				int sMax = seekbar.getMax();
				// Scales position to the bar, e.g. 30000 ms of 120000 ms on a bar of max 1000
				// gives 250.
				seekbar.setProgress(position * sMax / mMax);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		Log.e("videoPlayer--", "videoPlayer释放");
		System.gc();
	}

	// 实现Surface的创建与销毁

	private class surfaceView implements SurfaceHolder.Callback {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player saves its position and stops; a paused one keeps the postSize
			// saved on pause.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
				progressBarView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (postSize > 0 && url != null) {
				// Duration is read before the preparing thread resets the player, while the
				// stopped or paused player still knows it.
				int mMax = mediaPlayer.getDuration();
				// Resumes through a fresh prepare, because PlayMovie must attach the new surface's
				// holder.
				new PlayMovie(postSize).start();
				flag = true;
				int sMax = seekbar.getMax();
				seekbar.setProgress(postSize * sMax / mMax);
				postSize = 0;
				progressBarView.setVisibility(View.GONE);
			} else {
				new PlayMovie(0).start();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	}

	/**
	 * reset, setDataSource, setDisplay and the blocking prepare run on this thread; the listener
	 * is set before prepare, which returns only once the source is ready.
	 */
	private class PlayMovie extends Thread {
		int post = 0;

		public PlayMovie(int post) {
			this.post = post;
		}

		@Override
		public void run() {

			Message message = Message.obtain();
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setOnPreparedListener(new onPreparedListener(post));
				mediaPlayer.prepare();
			} catch (Exception e) {
				// The failure code goes to mHandler, which hides the progress view and says so.
				message.what = 2;
				Log.e("hck", e.toString());
				mHandler.sendMessage(message);
			}
			super.run();
		}
	}

	private class onPreparedListener implements
			MediaPlayer.OnPreparedListener {

		int postSize;

		/**
		 * The position is copied here because surfaceCreated zeroes the activity's postSize right
		 * after starting PlayMovie.
		 */
		public onPreparedListener(int postSize) {
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {

			Log.i("hck", "play");
			Log.i("hck", "post " + postSize);
			progressBarView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			playButton.setEnabled(true);
			display = false;
			// Skips starting when jumpInterface has already released and nulled the player.
			if (mediaPlayer != null) {
				mediaPlayer.start();
				if (postSize > 0) {
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(postSize);
				}
				new Thread(update).start();
			}
		}
	}

}
