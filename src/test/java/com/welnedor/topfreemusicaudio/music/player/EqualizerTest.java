/*
 * Drives EqualizerActivity through its views while MusicPlayService runs, and checks both the
 * screen and the service's Equalizer and BassBoost, which are read by reflection from the
 * service's SoundEffect. Setup launches MainActivity, builds the service from the intent it
 * started, clicks the eq entry and builds the screen from the next started activity. presets()
 * reopens the preset popup and lays out its list, row picks a row, and answer fills and closes the
 * name dialog. Each test may replace the service, and the current one is destroyed afterwards.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Application;
import android.app.Dialog;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.EqualizerActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.model.EqualizerDao;
import com.welnedor.topfreemusicaudio.music.player.music.view.RotatView;
import com.welnedor.topfreemusicaudio.music.player.music.view.SwitchButton;
import com.welnedor.topfreemusicaudio.music.player.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.HostApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, the equalizer, opened from the side menu with the playback service running; its preset
 * list with and without the save row (issue 6), its switch and reset (issue 9 item 2).
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MusicPlayService> service;
	private EqualizerActivity eq;

	@Before
	public void openAsTheAppDoes() {
		MainActivity main = HostApplication.launch().get();
		// The service is built from the intent MainActivity started, so the equalizer screen
		// opened next finds it running.
		service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create();
		main.findViewById(R.id.eq).performClick();
		eq = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		HostApplication.idle();
	}

	@After
	public void stopService() {
		// Destroys whichever service the test left in the field, including one it rebuilt.
		service.destroy();
	}

	private String title() {
		return ((TextView) eq.findViewById(R.id.eqTitle)).getText().toString();
	}

	/** Opens the preset popup from its button, after a tap outside closed it, and lays out all its rows. */
	private RecyclerView presets() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Closes any earlier popup first, as a tap outside would, so the click opens a fresh one.
		if (popup != null) {
			popup.dismiss();
		}
		eq.findViewById(R.id.eqBtn).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
		// A 400 by 4000 layout gives every row a view holder. Rows never laid out have none, and
		// row() would then throw.
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 4000);
		return list;
	}

	private static View row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Types a name into the latest preset dialog and presses one of its buttons. */
	private static void answer(String name, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null name leaves the text alone, as for delete.
		if (name != null) {
			((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
		}
		dialog.findViewById(button).performClick();
	}

	/** The service's own effect of the given kind ("equalizer" or "bassBoost"). */
	private <T> T effect(String name, Class<T> type) throws Exception {
		// The field is looked up on SoundEffect, of which the service's mEqualizer is an instance.
		Field f = MusicPlayService.SoundEffect.class.getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(service.get().mEqualizer));
	}

	private Object field(int viewId, String name) throws Exception {
		View view = eq.findViewById(viewId);
		// getDeclaredField sees only fields of the view's own class, not of its superclasses.
		Field f = view.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	@Test
	public void presetsAreChosenSavedRenamedAndDeleted() throws Exception {
		assertEquals("Custom", title());
		RecyclerView list = presets();
		// The Custom title adds a save row at position 0 to the 10 presets, making 11.
		assertEquals(11, list.getAdapter().getItemCount());
		row(list, 3).performClick();
		assertEquals("Rock", title());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(1400, ((SeekBar) eq.findViewById(R.id.bar3)).getProgress());
		assertArrayEquals(new int[]{66, 60, 46, 60, 66}, (int[]) field(R.id.cmEqView, "values"));
		// Bar progress is the band level plus 1500: progress 1400 on bar3 gives -100 on band 2.
		assertEquals(-100, effect("equalizer", Equalizer.class).getBandLevel((short) 2));
		// A preset is shown, so the list has no save row.
		assertEquals(10, presets().getAdapter().getItemCount());

		((SeekBar) eq.findViewById(R.id.bar1)).setProgress(2400);
		// Moving a bar turns the title back to Custom and reaches the effect at once: 2400 gives
		// 900 on band 0.
		assertEquals("Custom", title());
		assertEquals(900, effect("equalizer", Equalizer.class).getBandLevel((short) 0));
		// Row 0 is the save row; clicking it opens the name dialog.
		row(presets(), 0).performClick();
		answer("Mine", R.id.save);
		assertEquals("Mine", title());
		EqualizerDao dao = new EqualizerDao(app);
		assertEquals("Mine", dao.query().get(10).getName());
		// The save holds all five band levels: 900 from bar1, the rest from Rock.
		assertArrayEquals(new int[]{900, 300, -100, 300, 500}, dao.query().get(10).getValue());

		// With Mine shown there is no save row, so Mine, after the 10 presets, is row 10.
		row(presets(), 10).performLongClick();
		answer("Mine 2", R.id.save);
		assertEquals("Mine 2", title());
		assertEquals("Mine 2", dao.query().get(10).getName());
		row(presets(), 10).performLongClick();
		answer(null, R.id.delete);
		assertEquals("Custom", title());
		assertEquals(10, dao.query().size());
		// Back on Custom, the save row returns: 10 presets and the save row.
		assertEquals(11, presets().getAdapter().getItemCount());

		// Two saved, the first deleted: the second stays chosen, and is shown on the next open.
		((SeekBar) eq.findViewById(R.id.bar2)).setProgress(2000);
		row(presets(), 0).performClick();
		answer("Solo", R.id.save);
		((SeekBar) eq.findViewById(R.id.bar2)).setProgress(2100);
		row(presets(), 0).performClick();
		answer("Duo", R.id.save);
		// With Duo shown there is no save row, so row 10 is Solo and row 11 is Duo.
		row(presets(), 10).performLongClick();
		answer(null, R.id.delete);
		assertEquals("Duo", title());
		eq.onBackPressed();
		// Built with no intent, the screen shows what was saved before.
		eq = Robolectric.buildActivity(EqualizerActivity.class).setup().windowFocusChanged(true).get();
		assertEquals("Duo", title());
		// 2100 is a band level of 600 plus 1500.
		assertEquals(2100, ((SeekBar) eq.findViewById(R.id.bar2)).getProgress());
	}

	@Test
	public void withoutTheServiceTheScreenOpensAndTheServiceAppliesItsSwitchLater() throws Exception {
		service.destroy();
		eq = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
		((SwitchButton) eq.findViewById(R.id.switchBtn)).performClick();
		eq.onBackPressed();
		service = Robolectric.buildService(MusicPlayService.class).create();
		assertTrue(effect("equalizer", Equalizer.class).getEnabled());
	}

	@Test
	public void switchKnobsAndResetAreKeptAndAppliedByTheService() throws Exception {
		SwitchButton onOff = (SwitchButton) eq.findViewById(R.id.switchBtn);
		RotatView bass = (RotatView) eq.findViewById(R.id.bassRotatView);
		SeekBar bar1 = (SeekBar) eq.findViewById(R.id.bar1);
		// Off at first, the knobs and bars are disabled.
		assertFalse(onOff.isShow());
		assertFalse(bass.isEnabled());
		assertFalse(bar1.isEnabled());
		onOff.performClick();
		assertTrue(effect("equalizer", Equalizer.class).getEnabled());
		assertTrue(bar1.isEnabled());

		// A touch right of the knob's centre turns it to 230 of its 280 degrees.
		long now = SystemClock.uptimeMillis();
		// A press and release at the right edge, level with the centre.
		bass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bass.getWidth() - 1, bass.getHeight() / 2f, 0));
		bass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bass.getWidth() - 1, bass.getHeight() / 2f, 0));
		assertEquals(230, bass.getDegree(), 1);
		assertEquals(230, (Float) field(R.id.bassboot_level, "degree"), 1);
		// 230 of 280 degrees is about 821 of BassBoost's 0 to 1000 strength.
		assertEquals(821, effect("bassBoost", BassBoost.class).getRoundedStrength(), 4);

		// Off: the arcs drop to 0 while the knobs keep their turn; on again restores them.
		onOff.performClick();
		assertFalse(effect("equalizer", Equalizer.class).getEnabled());
		assertFalse(bar1.isEnabled());
		assertFalse(bass.isEnabled());
		assertEquals(0f, (Float) field(R.id.bassboot_level, "degree"), 0);
		assertEquals(0f, (Float) field(R.id.virtual_level, "degree"), 0);
		onOff.performClick();
		assertEquals(230, (Float) field(R.id.bassboot_level, "degree"), 1);
		// The virtual arc, untouched in this test, comes back at 140.
		assertEquals(140f, (Float) field(R.id.virtual_level, "degree"), 0);

		eq.findViewById(R.id.resetBtn).performClick();
		assertEquals(0f, bass.getDegree(), 0);
		assertEquals(0f, ((RotatView) eq.findViewById(R.id.virtualRotateView)).getDegree(), 0);
		// Reset sets both knobs and the bass strength to 0.
		assertEquals(0, effect("bassBoost", BassBoost.class).getRoundedStrength());

		// Picking Rock again; its levels of 500 on band 0 and -100 on band 2 are checked below.
		row(presets(), 3).performClick();
		// The title click finishes the screen.
		eq.findViewById(R.id.titleName).performClick();
		assertTrue(eq.isFinishing());
		// The next start of the service applies what the screen kept.
		service.destroy();
		// A new service reads the kept switch, bands and bass strength when it is created.
		service = Robolectric.buildService(MusicPlayService.class).create();
		Equalizer equalizer = effect("equalizer", Equalizer.class);
		assertTrue(equalizer.getEnabled());
		assertEquals(500, equalizer.getBandLevel((short) 0));
		assertEquals(-100, equalizer.getBandLevel((short) 2));
		assertEquals(0, effect("bassBoost", BassBoost.class).getRoundedStrength());
	}
}
