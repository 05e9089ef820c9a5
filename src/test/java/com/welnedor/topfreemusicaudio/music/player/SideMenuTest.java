/*
 * Robolectric tests that drive MainActivity's sliding side menu and the screens it opens: opening
 * and closing, the play-mode footer, the skin colour, the settings switches, the about dialog and
 * privacy link, back navigation and exit. Each test calls start() first, which launches the app
 * through HostApplication and creates MusicPlayService from the intent the launch recorded.
 * stopService() after each test destroys that service and resets the static
 * MainActivity.selectColor, so no state carries into the next test. Taps go through click(), which
 * waits for the app's worker pool, and screens that MainActivity starts are built by hand from the
 * intents it recorded.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.PlayMusicActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.SettingActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.SkinActivity;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.music.view.SlidingMenu;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;
import com.welnedor.topfreemusicaudio.music.player.util.MusicPreference;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu (jobs 2, 16, 17, 23 and 24): open and close, skins, settings, about, privacy
 * policy, back navigation and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Null until start() runs, which is why stopService() checks it.
	 */
	private ServiceController<MusicPlayService> service;

	private void start() {
		controller = HostApplication.launch();
		main = controller.get();
		// Building from the start request the launch recorded and calling create() brings up the
		// service the app asked for.
		service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create();
		// Drops what the launch queued, so later getNextStartedActivity calls see only what a
		// test's own taps start.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// selectColor is static and outlives the activity, so a colour picked in one test would
		// otherwise restyle the next.
		MainActivity.selectColor = 0;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Waits for the worker pool to empty and the main looper to drain, so work a tap hands to
		// background threads is done before the asserts.
		HostApplication.idle();
	}

	/** Runs the main looper long enough for the menu's slide to end. */
	private static void settle() {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private Activity settings() {
		main.findViewById(R.id.appSetting).performClick();
		// The tap only records an intent; the settings screen is created and resumed here from it
		// with setup().
		Activity opened = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		HostApplication.idle();
		return opened;
	}

	private static int colorOf(View v) {
		// Throws ClassCastException unless the background is a plain ColorDrawable.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void menuOpensClosesAndItsFooterCyclesPlayMode() {
		start();
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slideMenu);
		View foot = main.findViewById(R.id.footLayout);
		click(R.id.backLayout);
		settle();
		assertTrue(menu.isOpen());
		// An open menu sits at scroll 0 with its footer fully shown; closed, the scroll is
		// positive and the footer alpha is 0, as the last asserts check.
		assertEquals(0, menu.getScrollX());
		assertEquals(1f, foot.getAlpha(), 0.01f);

		click(R.id.playMode);
		// One tap from the launch's mode gives single-cycle, whose label is entry 2 of the
		// play_mode array.
		assertEquals(SystemUtil.SINGLE_CYCLE, new MusicPreference(app).getPlayMode());
		assertEquals(app.getResources().getStringArray(R.array.play_mode)[2],
				((TextView) main.findViewById(R.id.playMode)).getText().toString());

		click(R.id.contentLayout);
		settle();
		assertFalse(menu.isOpen());
		assertTrue(menu.getScrollX() > 0);
		assertEquals(0f, foot.getAlpha(), 0.01f);
	}

	@Test
	public void skinColourRestylesTheScreensAndIsKept() {
		start();
		int[] colors = app.getResources().getIntArray(R.array.colors);
		main.findViewById(R.id.changeSkin).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// receiveResult below finds this request again by its intent.
		assertEquals(201, request.requestCode);
		SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, request.intent).setup().get();
		HostApplication.idle();
		RecyclerView panes = (RecyclerView) skin.findViewById(R.id.colorPaneLayout);
		// The holder exists only because setup() laid the list out; otherwise this lookup gives
		// null.
		panes.findViewHolderForAdapterPosition(3).itemView.performClick();
		assertEquals(colors[3], colorOf(skin.findViewById(R.id.colorTitleBar)));
		skin.findViewById(R.id.titleName).performClick();
		assertTrue(skin.isFinishing());
		// The result is cancelled with no data, so main's restyle below cannot come from the
		// result's extras.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		HostApplication.idle();

		assertEquals(colors[3], colorOf(main.findViewById(R.id.playBottom)));
		assertEquals(colors[3], colorOf(main.findViewById(R.id.titleBar)));
		assertEquals(colors[3], colorOf(settings().findViewById(R.id.titleBar)));
		// The next start comes up in the kept colour.
		MainActivity.selectColor = 0;
		// selectColor was just reset, so colour 3 here has to come from what the app saved, not
		// from the static field.
		MainActivity again = HostApplication.launch().get();
		assertEquals(colors[3], colorOf(again.findViewById(R.id.playBottom)));
	}

	@Test
	public void settingsPlayOnOpenAndAutoEnterPlayerTakeEffect() {
		start();
		// By default a tapped song opens the player.
		click(R.id.mainIma);
		tapSong(1);
		assertEquals(PlayMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Early Bird", CooApplication.getCurrentMusic().getTitle());

		// Both switches flipped on the settings screen.
		ListView settings = (ListView) settings().findViewById(android.R.id.list);
		settings.performItemClick(null, 0, 0);
		settings.performItemClick(null, 1, 0);
		SharedPreferences saved = app.getSharedPreferences("preferences_settings", Activity.MODE_PRIVATE);
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the check.
		assertTrue(saved.getBoolean("play_music_opened", false));
		assertFalse(saved.getBoolean("auto_enter_play", true));

		tapSong(2);
		// With auto-enter off, tapping a song plays it in place and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Harbor", CooApplication.getCurrentMusic().getTitle());
		assertTrue(CooApplication.mediaPlayer.isPlaying());

		// Play on open: the next start plays by itself.
		click(R.id.playBtn);
		assertFalse(CooApplication.mediaPlayer.isPlaying());
		HostApplication.launch();
		// A second of app time lets any start the launch posted run before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
	}

	private void tapSong(int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Depends on the song list being inside the last child view the pager holds.
		RecyclerView songs = (RecyclerView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.allMusicList);
		// position is the adapter position; its holder must already be laid out, or this gives
		// null.
		songs.findViewHolderForAdapterPosition(position).itemView.performClick();
		HostApplication.idle();
	}

	@Test
	public void aboutAndPrivacyPolicy() {
		start();
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slideMenu);
		menu.openMenu();
		click(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_name), shadowOf(about).getTitle().toString());
		assertEquals(app.getString(R.string.about_message, "1.0", AppConstants.EMAIL), shadowOf(about).getMessage().toString());
		assertFalse(menu.isOpen());

		menu.openMenu();
		click(R.id.menu_privacy_policy);
		Intent policy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("https://privacy.example/privacy-policy.html", policy.getDataString());
		assertFalse(menu.isOpen());
		// With no browser on the device the tap is ignored.
		shadowOf(app).checkActivities(true);
		click(R.id.menu_privacy_policy);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backStepsOutOneLayerAtATime() {
		start();
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slideMenu);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		menu.openMenu();
		// Each back press undoes only the innermost layer: first the open menu, then the
		// playMusics overlay, then the pager's second page.
		main.onBackPressed();
		assertFalse(menu.isOpen());
		click(R.id.playMusics);
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.shadowIma).getVisibility());
		click(R.id.mainIma);
		assertEquals(1, pager.getCurrentItem());
		main.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		// While a song plays, back only leaves the screen; otherwise it closes it.
		click(R.id.playBtn);
		// The first playBtn tap started a song, so this back leaves MainActivity running.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		click(R.id.playBtn);
		// The second tap paused it, so back now finishes MainActivity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitSavesTheStateAndStopsTheService() {
		start();
		click(R.id.nextBtn);
		assertTrue(CooApplication.mediaPlayer.isPlaying());
		StringBuilder queue = new StringBuilder();
		for (Music m : CooApplication.musicList) {
			// Ids joined with a trailing comma, e.g. ids 4 and 9 give "4,9,".
			queue.append(m.getId()).append(",");
		}
		// The app closes the process when its screen goes; the exit is caught here.
		final int[] exits = {0};
		// Kept so the finally block can restore it.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			// System.exit calls checkExit first; counting and throwing here keeps the JVM alive
			// and lets the test count the exits tried.
			@Override
			public void checkExit(int status) {
				exits[0]++;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Turning the phone keeps the screen, and so the process and its queue.
			Configuration turned = new Configuration(main.getResources().getConfiguration());
			turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
			turned.screenWidthDp = turned.screenHeightDp;
			// The height is read from the resources again because turned's width was just
			// overwritten, e.g. 320x640 dp becomes 640x320.
			turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
			// Robolectric recreates the activity on a configuration change unless the activity
			// handles it itself; the next asserts require the same, undestroyed instance.
			controller.configurationChange(turned);
			assertEquals(0, exits[0]);
			assertTrue(main == controller.get() && !main.isDestroyed());
			click(R.id.appExits);
			assertTrue(main.isFinishing());
			controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			// Only the single expected exit, with main finishing, is swallowed; any other failure
			// is rethrown.
			if (exits[0] != 1 || !main.isFinishing()) {
				throw e;
			}
		} finally {
			System.setSecurityManager(before);
		}
		// Outside the try, so a run in which no exit was tried also fails.
		assertEquals(1, exits[0]);
		// Lets saving left to worker threads finish before the preferences are read.
		HostApplication.idle();
		MusicPreference saved = new MusicPreference(app);
		assertEquals(queue.toString(), saved.getMusicLists());
		// The index nextBtn moved to.
		assertEquals(1, saved.getPosition());
		assertEquals(MusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(CooApplication.mediaPlayer.isPlaying());
	}
}
