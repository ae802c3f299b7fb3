package com.dallador.android.VLW;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the settings screen in Robolectric: its entries and source summary, the license and
 * changelog dialogs on first open, and the dialogs behind the eula, changelog and help entries. It
 * also covers the settings a provider app passes as extras, the launch of the two pickers, and the
 * house ad that takes the place of a network ad. The same shared preferences carry over between
 * screens opened within one test, so each step first sets what it depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private VideoLiveWallpaperPreferences open() {
		// setup takes the activity through creation to resumed and visible, so any dialog onCreate
		// shows already exists.
		return Robolectric.buildActivity(VideoLiveWallpaperPreferences.class).setup().get();
	}

	/** Opens the settings with the EULA agreed and the current changelog viewed. */
	private VideoLiveWallpaperPreferences openAgreed() {
		// With both values stored, onCreate opens neither the license nor the changelog.
		prefs.edit().putBoolean("EulaAgreed", true).putInt("ChangelogLastViewed", VideoLiveWallpaperPreferences.changelogVersion).commit();
		return open();
	}

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// A dialog button's handling is posted to the main looper, so the looper is idled before
		// the outcome is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Dialog dialog) {
		// Cancelling is what Back does to a dialog, so this fires the dialog's cancel listener.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenListsTheSettingsAndTheSource() {
		// A stored source must appear as the source entry's summary.
		prefs.edit().putString("video", "/sdcard/clip.mp4").commit();
		VideoLiveWallpaperPreferences settings = openAgreed();
		for (String key : Arrays.asList("pick_a_source", "zooming_mode", "playing_mode", "do_not_skip",
				"shift_video", "swiping_lag", "eula", "changelog", "help"))
			assertNotNull(key, settings.findPreference(key));
		assertEquals("/sdcard/clip.mp4", settings.findPreference("pick_a_source").getSummary());
	}

	@Test
	public void firstOpenAsksForTheLicence() {
		VideoLiveWallpaperPreferences exit = open();
		// Exit finishes the screen; Back on the license finishes it as well and leaves EulaAgreed
		// false.
		click(shadowOf(exit).getDialogById(1002), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(exit.isFinishing());
		VideoLiveWallpaperPreferences backed = open();
		back(shadowOf(backed).getDialogById(1002));
		assertTrue(backed.isFinishing());
		assertFalse(prefs.getBoolean("EulaAgreed", false));

		VideoLiveWallpaperPreferences agreed = open();
		// Agreeing stores EulaAgreed and then shows the changelog, because ChangelogLastViewed is
		// still 0.
		click(shadowOf(agreed).getDialogById(1002), AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("EulaAgreed", false));
		assertTrue(shadowOf(agreed).getDialogById(1003).isShowing());
		assertFalse(agreed.isFinishing());
	}

	@Test
	public void newerChangelogOpensUntilViewed() {
		prefs.edit().putBoolean("EulaAgreed", true).commit();
		VideoLiveWallpaperPreferences viewed = open();
		// OK stores changelogVersion as the last version viewed.
		click(shadowOf(viewed).getDialogById(1003), AlertDialog.BUTTON_POSITIVE);
		assertEquals(VideoLiveWallpaperPreferences.changelogVersion, prefs.getInt("ChangelogLastViewed", 0));

		prefs.edit().putInt("ChangelogLastViewed", 0).commit();
		VideoLiveWallpaperPreferences backed = open();
		// Back also stores it but, unlike Back on the license, keeps the screen open.
		back(shadowOf(backed).getDialogById(1003));
		assertEquals(VideoLiveWallpaperPreferences.changelogVersion, prefs.getInt("ChangelogLastViewed", 0));
		assertFalse(backed.isFinishing());

		// With the stored version current, the changelog is never built, so no dialog has id 1003.
		assertNull(shadowOf(open()).getDialogById(1003));
	}

	@Test
	public void entriesOpenTheirDialogs() {
		VideoLiveWallpaperPreferences settings = openAgreed();
		String[] keys = { "eula", "changelog", "help" };
		for (int i = 0; i < keys.length; i++) {
			// Entry i opens dialog 1002 + i: eula opens 1002, changelog 1003 and help 1004.
			settings.findPreference(keys[i]).performClick(settings.getPreferenceScreen());
			assertTrue(shadowOf(settings).getDialogById(1002 + i).isShowing());
		}
	}

	private VideoLiveWallpaperPreferences openFromProvider(Intent extras) {
		prefs.edit().putBoolean("EulaAgreed", true).putInt("ChangelogLastViewed", VideoLiveWallpaperPreferences.changelogVersion).commit();
		ActivityController<VideoLiveWallpaperPreferences> controller = Robolectric.buildActivity(VideoLiveWallpaperPreferences.class, extras);
		// The calling package is set before setup because onCreate reads it when offering the
		// provider as source.
		shadowOf(controller.get()).setCallingPackage("com.example.videos");
		VideoLiveWallpaperPreferences settings = controller.setup().get();
		// Accepts the offer, which applies the extras.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return settings;
	}

	@Test
	public void providerExtrasBecomeTheSettings() {
		// Each extra lands in its setting: swiping_smoother_video true checks shift_video,
		// rendering_mode 1 gives zooming_mode "lb", swiping_lag 3 gives "v4", and the caller
		// becomes the source.
		VideoLiveWallpaperPreferences settings = openFromProvider(new Intent()
				.putExtra("com.dallador.android.VLW.extra_swiping_smoother_video", true)
				.putExtra("com.dallador.android.VLW.extra_rendering_mode", 1)
				.putExtra("com.dallador.android.VLW.extra_do_not_skip", true)
				.putExtra("com.dallador.android.VLW.extra_swiping_lag", 3));
		assertEquals("com.example.videos", prefs.getString("video", null));
		assertEquals("com.example.videos", settings.findPreference("pick_a_source").getSummary());
		assertEquals("dr", prefs.getString("playing_mode", null));
		assertEquals("lb", prefs.getString("zooming_mode", null));
		assertTrue(((CheckBoxPreference) settings.findPreference("do_not_skip")).isChecked());
		assertTrue(prefs.getBoolean("shift_video", false));
		assertEquals("v4", prefs.getString("swiping_lag", null));

		openFromProvider(new Intent()
				.putExtra("com.dallador.android.VLW.extra_rendering_mode", 3)
				.putExtra("com.dallador.android.VLW.extra_swiping_lag", 6));
		// A rendering mode of 3 and a lag of 6 leave the earlier values in place.
		assertEquals("lb", prefs.getString("zooming_mode", null));
		assertEquals("v4", prefs.getString("swiping_lag", null));
		// A lag of 0 unchecks shift_video.
		VideoLiveWallpaperPreferences off = openFromProvider(new Intent().putExtra("com.dallador.android.VLW.extra_swiping_lag", 0));
		assertFalse(((CheckBoxPreference) off.findPreference("shift_video")).isChecked());
	}

	@Test
	public void sourceEntryOpensThePickers() {
		VideoLiveWallpaperPreferences settings = openAgreed();
		Class<?>[] pickers = { FilePicker.class, AppPicker.class };
		for (int i = 0; i < pickers.length; i++) {
			settings.pickerTarget.performClick(settings.getPreferenceScreen());
			AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
			// Row 0 starts FilePicker and row 1 starts AppPicker; the choice itself is never
			// stored under pick_a_source.
			choices.getListView().performItemClick(null, i, i);
			// The choice dismisses the dialog through its decor view, which is never attached here.
			choices.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			// Each launch is read as the next started activity, so one launch per row is expected.
			assertEquals(pickers[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			assertNull(prefs.getString("pick_a_source", null));
		}
		// Launching a picker hands it this screen and its source entry through the picker's static
		// fields.
		assertSame(settings.pickerTarget, FilePicker.targetPreference);
		assertSame(settings, FilePicker.returnActivity);
		assertSame(settings.pickerTarget, AppPicker.targetPreference);
		assertSame(settings, AppPicker.returnActivity);
	}

	private static boolean houseAdShown(VideoLiveWallpaperPreferences settings) {
		// The house ad counts as shown when its image is visible and the network ad view is gone.
		return settings.findViewById(R.id.adimage).getVisibility() == View.VISIBLE
				&& settings.findViewById(R.id.ad).getVisibility() == View.GONE;
	}

	@Test
	public void houseAdReplacesAMissingAd() throws IOException {
		VideoLiveWallpaperPreferences waiting = openAgreed();
		// A hosts file that names the ad network shows the house ad at once, and it stays.
		File hosts = new File("/etc/hosts");
		// If the hosts file names the ad network, the house ad is expected as soon as the screen
		// opens.
		boolean adsBlocked = hosts.canRead() && new String(Files.readAllBytes(hosts.toPath())).contains("admob");
		assertEquals(adsBlocked, houseAdShown(waiting));
		// After 8 s with no ad, the house ad shows in either case.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(houseAdShown(waiting));

		VideoLiveWallpaperPreferences served = openAgreed();
		c_2 listener = ReflectionHelpers.getField(served.findViewById(R.id.ad), "listener");
		// After a(null) on the ad view's listener field, the house ad is expected after 10 s only
		// when the hosts file blocks ads.
		listener.a(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(adsBlocked, houseAdShown(served));

		// With no active network, the house ad shows as soon as the screen opens.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		VideoLiveWallpaperPreferences offline = openAgreed();
		assertTrue(houseAdShown(offline));
		ImageView icon = offline.findViewById(R.id.adimage);
		icon.performClick();
		String url = shadowOf(offline).getNextStartedActivity().getData().toString();
		// The three icons pair in order with the three packages, so the icon shown decides which
		// market URL the click must open; the second icon, for example, must open the second
		// package's details page.
		List<Integer> icons = Arrays.asList(R.drawable.adappdialer, R.drawable.adwiimotecontroller, R.drawable.advlwcatalog);
		String[] packages = { "com.dallador.android.appdialer", "com.dallador.android.WiiUseAndroid", "com.dallador.android.vlwcatalog" };
		int shown = icons.indexOf(shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("market://details?id=" + packages[shown], url);
	}
}
