/*
 * Robolectric test that walks from the main screen into each screen it opens, clicking the view
 * that starts it and building the activity from the Intent recorded for that click. It reaches the
 * player and the visualizer the same way. It then plays a song and sends a screen-off broadcast to
 * get the lock screen's Intent. Finally it creates each home-screen widget and checks its views.
 * The start helper turns a recorded Intent into a set-up activity of the class it names. A finally
 * block destroys the service and resets static state left in SystemUtil and MainActivity, even
 * when a check fails.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.ScreenLockActivity;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.visualizer.VisualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget2x2Transparent;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget4x1Transparent;
import com.welnedor.topfreemusicaudio.music.player.widget.Widget4x1White;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: every activity of the manifest opens from the Intent the app itself sends, and every
 * widget updates, with no missing resource.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Clicks a view of the screen and opens, set up, the activity that the click starts. */
	private Activity open(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		// Throws through assertNotNull in start if the click started nothing.
		return start(shadowOf(from).getNextStartedActivity());
	}

	private static Activity start(Intent intent) throws Exception {
		assertNotNull(intent);
		// asSubclass fails with ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and visible. Idling afterwards
		// runs what it posted.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		HostApplication.idle();
		return activity;
	}

	@Test
	public void eachActivityOpensFromItsIntentAndEachWidgetUpdates() throws Exception {
		// The player's endless animations would otherwise drive the clock on every frame.
		ShadowChoreographer.setPaused(true);
		MainActivity main = HostApplication.launch().get();
		assertNotNull(main.findViewById(R.id.slideMenu));
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(MusicPlayService.class.getName(), serviceIntent.getComponent().getClassName());
		// Only created, not started, so the service exists for screens that use it.
		ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, serviceIntent).create();
		try {
			// Each pair is a button on the main screen and a view that must exist in the screen it
			// opens. Finding that view shows the layout was inflated.
			int[][] entries = {{R.id.sleepMode, R.id.updateTimeTxt}, {R.id.appSetting, R.id.setContent},
					{R.id.changeSkin, R.id.colorPaneLayout}, {R.id.scanMusic, R.id.scanLayout},
					{R.id.menu_more_app, R.id.recycler_view}, {R.id.eq, R.id.cmEqView}};
			for (int[] entry : entries) {
				assertNotNull(open(main, entry[0]).findViewById(entry[1]));
			}
			Activity player = open(main, R.id.playBottom);
			assertEquals("Blue Hour", ((TextView) player.findViewById(R.id.songName)).getText().toString());
			// Granted before opening, so the visualizer screen starts with the permission already
			// held.
			shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
			Activity visualizer = open(player, R.id.visualizerBtn);
			assertTrue(visualizer instanceof VisualizerActivity);
			assertTrue(visualizer.getIntent().hasExtra("AUDIOSESSION_ID"));

			// The lock screen: the service opens it when the screen turns off while a song plays.
			main.findViewById(R.id.playBtn).performClick();
			HostApplication.idle();
			assertTrue(CooApplication.mediaPlayer.isPlaying());
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			HostApplication.idle();
			// The service's screen-off handling queued this Intent.
			Activity lock = start(shadowOf(app).getNextStartedActivity());
			assertTrue(lock instanceof ScreenLockActivity);
			assertEquals("Blue Hour", ((TextView) lock.findViewById(R.id.songName)).getText().toString());
		} finally {
			service.destroy();
			// What the screens opened here leave in the app's statics: the lock screen's flag and
			// the interstitial's click count.
			SystemUtil.LockActFinished = true;
			// Both fields are static, so null is passed as the receiver. Each gets a value of its
			// own type: false for the flag and 0 for the count.
			for (String name : new String[]{"clickCount", "isShowAd"}) {
				Field f = MainActivity.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, name.equals("isShowAd") ? (Object) false : (Object) 0);
			}
		}

		// Reached after the finally block, so the widgets are checked with the service already
		// destroyed.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget binds each provider class to its layout and runs that provider's update.
		int[] ids = {widgets.createWidget(Widget2x2Transparent.class, R.layout.widget_2x2),
				widgets.createWidget(Widget4x1Transparent.class, R.layout.widget_four_transparent),
				widgets.createWidget(Widget4x1White.class, R.layout.widget_four_white)};
		for (int id : ids) {
			assertNotNull(widgets.getViewFor(id).findViewById(R.id.btnPlay));
		}
		// The white 4x1 widget shows the current song as title, then " - ", then artist.
		assertEquals("Blue Hour - Alba Reed",
				((TextView) widgets.getViewFor(ids[2]).findViewById(R.id.widget_tv_small_music_title)).getText().toString());
	}
}
