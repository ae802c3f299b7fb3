package com.dallador.android.VLW;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the file and app pickers in Robolectric as the settings screen starts them, over a small
 * external-storage tree. The tests check what each picker lists and that a choice reaches both the
 * "video" preference and the source entry's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final File root = Environment.getExternalStorageDirectory();
	VideoLiveWallpaperPreferences settings;

	@Before
	public void makeFolders() throws Exception {
		// The tree holds a video three folders deep under Beta, an upper-case .MP4 at the root, a
		// non-video file, and a folder whose only content is an empty folder.
		new File(root, "Beta/x/y").mkdirs();
		new File(root, "empty/sub").mkdirs();
		Files.copy(new File(WallpaperHost.STRIPES).toPath(), new File(root, "Beta/x/y/clip.mp4").toPath());
		Files.copy(new File(WallpaperHost.STRIPES).toPath(), new File(root, "alpha.MP4").toPath());
		Files.write(new File(root, "notes.txt").toPath(), new byte[] { 1 });
		// Marks the license agreed and the current changelog viewed, so no dialog covers the
		// settings screen.
		prefs.edit().putBoolean("EulaAgreed", true).putInt("ChangelogLastViewed", VideoLiveWallpaperPreferences.changelogVersion).commit();
		settings = Robolectric.buildActivity(VideoLiveWallpaperPreferences.class).setup().get();
	}

	/** Starts the picker as the settings' source entry does. */
	private Intent launch(String choice) {
		// Calls the source entry's change listener with "file" or "app", as the list choice does,
		// and returns the intent it started, so the picker gets the same launch the settings
		// screen makes.
		settings.pickerTarget.getOnPreferenceChangeListener().onPreferenceChange(settings.pickerTarget, choice);
		return shadowOf(settings).getNextStartedActivity();
	}

	private FilePicker openFilePicker() throws Exception {
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, launch("file")).setup().get();
		// The listing is built by a background task, so the test waits until the path label has
		// been filled.
		WallpaperHost.waitFor(() -> picker.pathLabel.getText().length() > 0);
		return picker;
	}

	private static List<String> entries(FilePicker picker) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < picker.entryList.getChildCount(); i++)
			names.add(((TextView) picker.entryList.getChildAt(i)).getText().toString());
		return names;
	}

	private static void open(FilePicker picker, int entry, String dir) throws Exception {
		picker.entryList.getChildAt(entry).performClick();
		// Each folder click starts another background listing, so the test waits for that folder's
		// label.
		WallpaperHost.waitFor(() -> picker.pathLabel.getText().toString().equals("Current directory: " + dir));
	}

	@Test
	public void browsesFoldersHoldingVideos() throws Exception {
		FilePicker picker = openFilePicker();
		assertEquals("Current directory: " + root, picker.pathLabel.getText().toString());
		// notes.txt and empty/ are left out because they hold no video, and the case-ignoring sort
		// puts alpha.MP4 before Beta/.
		assertEquals(Arrays.asList("All videos", "alpha.MP4", "Beta/"), entries(picker));
		open(picker, 2, root + "/Beta");
		// Below the root the first entry is "..", and Beta lists only x/, the way down to the
		// clip.
		assertEquals(Arrays.asList("..", "x/"), entries(picker));
		open(picker, 0, root.getPath());
		// Going up returns to the root's three entries.
		assertEquals(3, entries(picker).size());
	}

	@Test
	public void cancelledSearchSaysSo() throws Exception {
		// The paused executor holds the background listing, so it can't finish before the progress
		// dialog is cancelled.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, launch("file")).setup().get();
		// Letting 300 ms pass on the main looper makes the progress dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		spinner.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// The task runs only after the cancel, so it sees the cancelled flag, and the picker shows
		// "Cancelled." with no entries.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cancelled.", picker.pathLabel.getText().toString());
		assertEquals(0, picker.entryList.getChildCount());
	}

	private static void choose(FilePicker picker, int entry) {
		picker.entryList.getChildAt(entry).performClick();
		// Presses OK on the confirmation dialog and idles so the click is handled; the picker must
		// then be finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void choiceBecomesTheSource() throws Exception {
		// Entry 1 is alpha.MP4, which is stored by its full path.
		choose(openFilePicker(), 1);
		String clip = new File(root, "alpha.MP4").getPath();
		assertEquals(clip, prefs.getString("video", null));
		assertEquals(clip, settings.pickerTarget.getSummary());

		// Entry 0, "All videos", stores the storage root itself.
		choose(openFilePicker(), 0);
		assertEquals(root.getPath(), prefs.getString("video", null));
		assertEquals(root.getPath(), settings.pickerTarget.getSummary());
	}

	private void install(String name, String service) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		ServiceInfo serviceInfo = new ServiceInfo();
		serviceInfo.packageName = name;
		// The service name is the package plus the suffix, the form AppPicker matches.
		serviceInfo.name = name + service;
		serviceInfo.applicationInfo = info.applicationInfo;
		info.services = new ServiceInfo[] { serviceInfo };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void appPickerListsProvidersOnly() {
		// Only the package whose service ends in .VideoProviderService is listed; the .SyncService
		// package is skipped.
		install("com.example.videos", ".VideoProviderService");
		install("com.example.other", ".SyncService");
		AppPicker picker = Robolectric.buildActivity(AppPicker.class, launch("app")).setup().get();
		assertEquals(Arrays.asList("com.example.videos"), picker.packages);
		// Tapping row 0 stores that package, updates the summary and finishes the picker.
		picker.getListView().performItemClick(null, 0, 0);
		assertEquals("com.example.videos", prefs.getString("video", null));
		assertEquals("com.example.videos", settings.pickerTarget.getSummary());
		assertTrue(picker.isFinishing());
	}
}
