/*
 * Checks what a visitor sees with no saved login: the experience home with login and register but
 * no buy or cancel, the three centres as previews, the intro video player, and the logout path of
 * a registered user without a company. The video test reads the player activity's mediaPlayer
 * field by reflection and uses Robolectric's ShadowMediaPlayer both to check the player's state
 * and to make one video source fail to load.
 */
package com.nortevia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortevia.AppTest;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The experience mode for visitors: the home tab, the intro videos and the centre previews [7, 8, 9]. */
public class ExperienceTest extends AppTest {

	@Test
	public void visitorSeesHomeAndCentrePreviews() {
		device.launch();
		assertTrue(device.waitFor(() -> "ExperienceActivity".equals(top())));
		assertNotNull(device.find("bt_login"));
		assertNotNull(device.find("bt_register"));
		assertNull(device.find("bt_buy"));
		assertNull(device.find("bt_cancle"));
		for (String centre : Arrays.asList("方案中心", "工作中心", "数据中心")) {
			device.tap(centre);
			assertEquals(centre, ((TextView) device.find("ex_center_name")).getText().toString());
			TextView hint = (TextView) device.find("登录后即可使用");
			// The hint must be laid out at least one line tall, so it is not squeezed out of the
			// preview.
			assertTrue(hint.getHeight() >= hint.getLineHeight());
		}
		device.tap("首页");
		device.tap("bt_login");
		assertEquals("LoginActivity", top());
	}

	@Test
	public void introVideoPlaysPausesAndSeeks() {
		device.launch();
		device.tap("视频");
		device.tap("video2");
		assertEquals("VideoPlayerActivity", top());
		// The player is taken from the activity's field so its real state can be asserted, and it
		// is waited on because playback starts after preparing.
		MediaPlayer player = ReflectionHelpers.getField(device.top(), "mediaPlayer");
		assertTrue(device.waitFor(player::isPlaying));
		device.tap("mSurfaceView");
		device.tap("playButton");
		assertFalse(player.isPlaying());
		int paused = player.getCurrentPosition();
		device.run(1500);
		// While paused, the position must not move over 1.5 seconds of run time.
		assertEquals(paused, player.getCurrentPosition());
		device.tap("playButton");
		assertTrue(player.isPlaying());
		int before = player.getCurrentPosition();
		device.tap("seekbar");
		// Tapping the seek bar jumps more than 15 seconds ahead. The progress is a percentage of a
		// 60000 ms video, so progress 50 maps to 30000 ms, which must lie within 2 seconds of the
		// player's position.
		assertTrue(player.getCurrentPosition() > before + 15000);
		assertTrue(Math.abs(((SeekBar) device.find("seekbar")).getProgress() * 60000 / 100 - player.getCurrentPosition()) < 2000);

		// left while paused, the player is released; a video that cannot be loaded says so
		device.tap("playButton");
		device.back();
		// END is the state a released player is in, so leaving while paused must release it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The IOException is registered for video3's source before its tap, so preparing fails,
		// the error toast shows, the player screen stays and the progress bar pb is gone.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://video.server.example/video3.mp4"), new IOException("无网络"));
		device.tap("video3");
		assertTrue(device.waitFor(() -> "操作失败，请检查网络".equals(toast())));
		assertEquals("VideoPlayerActivity", top());
		assertNull(device.find("pb"));
	}

	@Test
	public void userWithoutCompanyLogsOutFromHome() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		savedLogin(phone, "abc123");
		device.launch();
		assertTrue(device.waitFor(() -> "PayActivity".equals(top())));
		device.tap("back_button");
		assertEquals("ExperienceActivity", top());
		assertNotNull(device.find("bt_buy"));
		assertNull(device.find("bt_login"));
		device.tap("bt_cancle");
		device.tap("确定");
		assertNotNull(device.find("bt_login"));
		assertNotNull(device.find("bt_register"));
		assertNull(device.find("bt_buy"));
		// Logging out leaves the saved phone as an empty string rather than removing the key.
		assertEquals("", device.app.getSharedPreferences("nortevia_login", 0).getString("mobilephone", null));
	}
}
