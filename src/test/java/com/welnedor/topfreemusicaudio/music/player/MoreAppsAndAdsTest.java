/*
 * Covers the more-apps screen, filled from a local ad server, plus the remove-ads purchase and the
 * banner and interstitial on MainActivity. HostApplication.runUntil is polled until asynchronous
 * results reach the views. field() and setField() read and write private fields by reflection,
 * including static ones when the owner is null, so tests can inject a finished purchase, reset
 * MainActivity's static ad counters and swap in an interstitial that counts how often it is shown.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.Activity.MoreAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import standin.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20, the sponsor apps from the ad server stand-in (issue 8); job 21, removing ads through the
 * billing stand-in; job 22, the banner and the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndAdsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MoreAppActivity openMoreApps(MainActivity main) {
		// The menu entry starts MoreAppActivity; the Intent it sent is then built and run up to
		// resumed.
		main.findViewById(R.id.menu_more_app).performClick();
		return Robolectric.buildActivity(MoreAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// The field is looked up on the given type, not on the owner's runtime class, so a private
		// field declared in a superclass is reached by passing that class.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void setField(Object owner, Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	@Test
	public void moreAppsListsTheServersAppsAndATapOpensTheLink() {
		MainActivity main = HostApplication.launch().get();
		MoreAppActivity more = openMoreApps(main);
		RecyclerView grid = (RecyclerView) more.findViewById(R.id.recycler_view);
		// The grid fills only after the fetch completes, so the test polls until three rows show.
		assertTrue(HostApplication.runUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3));
		assertEquals(View.GONE, more.findViewById(R.id.no_app_found).getVisibility());
		assertEquals("Sample Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
		assertEquals("Games", ((TextView) grid.getChildAt(2).findViewById(R.id.grid_item_cateogry)).getText().toString());

		// A tap on the second app opens its link with ACTION_VIEW.
		grid.getChildAt(1).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/apps/sample-weather"), view.getData());
	}

	@Test
	public void withNoServerMoreAppsShowsNoAppFound() throws Exception {
		MainActivity main = HostApplication.launch().get();
		// The start has fetched and kept the list; a device without it and without a server:
		app.getSharedPreferences("sponsor_ads", 0).edit().clear().commit();
		// Stopped here, the server is started again in finally, so later tests still reach it.
		HostApplication.adServer.stop();
		try {
			MoreAppActivity more = openMoreApps(main);
			RecyclerView grid = (RecyclerView) more.findViewById(R.id.recycler_view);
			// A failed fetch hides the grid and shows the "no app found" view.
			assertTrue(HostApplication.runUntil(() -> grid.getVisibility() == View.GONE));
			assertEquals(View.VISIBLE, more.findViewById(R.id.no_app_found).getVisibility());
		} finally {
			HostApplication.adServer.start();
		}
	}

	@Test
	public void removeAdsThroughTheBillingStandInKeepsTheAdsUntilPaid() throws Exception {
		MainActivity main = HostApplication.launch().get();
		LinearLayout ads = (LinearLayout) main.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Unpaid, the menu offers the purchase; the stand-in answers unpaid: it fails and the ads stay.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_remove_ads).getVisibility());
		main.findViewById(R.id.menu_remove_ads).performClick();
		HostApplication.idle();
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertFalse(SettingsPreferences.isRemoveAds(app));

		// Paid, as only a test may make it: the purchase is kept and the ads go.
		Constructor<IabResult> result = IabResult.class.getDeclaredConstructor(int.class, String.class);
		result.setAccessible(true);
		Purchase purchase = new Purchase();
		// The SKU is what decides that this purchase removes the ads.
		setField(purchase, Purchase.class, "mSku", AppConfig.SKU_PREMIUM1);
		// Calls the purchase listener directly, as a finished purchase flow would.
		InAppPurchaseManager.getInstance().mPurchaseFinishedListener.onIabPurchaseFinished(result.newInstance(0, "OK"), purchase);
		HostApplication.idle();
		assertTrue(SettingsPreferences.isRemoveAds(app));
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu_remove_ads).getVisibility());
	}

	@Test
	public void theBannerShowsAndTheInterstitialComesOnTheSecondScreenOpened() throws Exception {
		// Both static counters are reset before the launch and again in finally, so the count of
		// screens opened starts at zero.
		setField(null, MainActivity.class, "clickCount", 0);
		setField(null, MainActivity.class, "isShowAd", false);
		MainActivity main = HostApplication.launch().get();
		LinearLayout ads = (LinearLayout) main.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// The app's interstitial, counted as it is shown.
		final int[] shown = {0};
		InterstitialAd counting = new InterstitialAd(main) {
			@Override
			public void show() {
				shown[0]++;
				super.show();
			}
		};
		InterstitialAd appAd = (InterstitialAd) field(main, MainActivity.class, "mInterstitial");
		// The app's own listener goes onto the counting ad, so closing it runs the app's reload.
		counting.setAdListener((AdListener) field(appAd, InterstitialAd.class, "mAdListener"));
		counting.loadAd(null);
		// Swaps the counting ad into the activity in place of its own.
		setField(main, MainActivity.class, "mInterstitial", counting);
		try {
			// The first screen opened shows no interstitial; the second shows one, and the third
			// shows no more.
			main.findViewById(R.id.eq).performClick();
			assertEquals(0, shown[0]);
			main.findViewById(R.id.sleepMode).performClick();
			assertEquals(1, shown[0]);
			// Closed, it is loaded again by the app for the next time.
			assertTrue(counting.isLoaded());
			main.findViewById(R.id.changeSkin).performClick();
			assertEquals(1, shown[0]);
		} finally {
			setField(null, MainActivity.class, "clickCount", 0);
			setField(null, MainActivity.class, "isShowAd", false);
		}
	}
}
