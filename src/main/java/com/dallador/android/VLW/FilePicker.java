/*
 * Lets the user choose a video file or a folder under external storage as the wallpaper's source.
 * openDirectory records the folder in the static currentDir and starts a DirectoryLoadTask;
 * buildEntries, run off the UI thread, turns the folder's entries accepted by FileExtensionFilter
 * into clickable TextViews that carry their File as tag. A click opens a folder or asks for
 * confirmation of a choice, and saveResult stores selectedPath as the "video" preference and
 * updates the settings screen.
 */
package com.dallador.android.VLW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Browses the storage for video files and folders that hold videos somewhere below. Each entry
 * view carries its file as tag; the root's first entry, with no file, selects all videos.
 */
public class FilePicker extends Activity implements View.OnClickListener
{
	/**
	 * Set by the settings screen before it starts this activity; saveResult reads both of them.
	 */
	static Preference targetPreference;
	static VideoLiveWallpaperPreferences returnActivity;
	static String currentDir;
	static String rootPath;
	static String selectedPath;
	static boolean selectingDirectory;
	/**
	 * Extensions in lower case, each with its leading dot.
	 */
	static final HashSet<String> extensions = new HashSet<String>(Arrays.asList(
			".3gp", ".mp4", ".m4v", ".avi", ".mkv", ".mov", ".webm", ".mpg"));
	LinearLayout entryList;
	ScrollView scrollView;
	TextView pathLabel;
	boolean cancelled = false;
	/**
	 * openDirectory writes this on the UI thread and buildEntries reads it on the worker thread;
	 * volatile keeps that write visible to the worker.
	 */
	volatile boolean searchCancelled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_picker);
		entryList = (LinearLayout) findViewById(R.id.entries);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		pathLabel = (TextView) findViewById(R.id.path);
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		openDirectory(rootPath);
	}
	
	void openDirectory(String path)
	{
		currentDir = path;
		// Reset before the task starts, so a cancel made during an earlier folder's listing does
		// not mark this one as cancelled.
		searchCancelled = false;
		new DirectoryLoadTask(this).execute();
	}
	
	/**
	 * Runs off the UI thread: one view for each entry of currentDir that holds videos.
	 */
	ArrayList buildEntries(boolean recursive)
	{
		final ArrayList<View> views = new ArrayList<View>();
		final File dir = new File(currentDir);
		// At rootPath the first entry is "All videos" with a null tag; below rootPath it is ".."
		// tagged with the parent, so the entries offer no way above rootPath. For example, in
		// rootPath/Beta the up entry's file is rootPath itself.
		if (currentDir.equals(rootPath))
			views.add(entryView(getString(R.string.all_videos), null));
		else
			views.add(entryView(getString(R.string.go_up), dir.getParentFile()));
		// listFiles returns null when the folder can't be read or is not a folder, and the list
		// then holds only the first entry.
		final File[] files = dir.listFiles(new FileExtensionFilter(this, recursive));
		if (files != null)
		{
			// The case-ignoring sort puts alpha.MP4 before Beta/, where a plain String comparison
			// would put the upper-case B first.
			Arrays.sort(files, new FileNameIgnoreCaseComparator(this));
			for (File file : files)
				views.add(entryView(file.isDirectory() ? file.getName() + "/" : file.getName(), file));
		}
		// Copies the flag only after the scan has finished, so a cancel that arrives during the
		// scan is still reported for this listing.
		cancelled = searchCancelled;
		return views;
	}
	
	private View entryView(String name, File file)
	{
		final TextView view = new TextView(this);
		view.setText(name);
		view.setTextSize(20);
		view.setPadding(10, 10, 10, 10);
		// onClick reads the File back from this tag; a null tag marks the "All videos" entry.
		view.setTag(file);
		view.setOnClickListener(this);
		return view;
	}
	
	/**
	 * True when the folder holds an entry that FileExtensionFilter accepts.
	 */
	boolean scanDirectory(File dir, boolean recursive)
	{
		final File[] found = dir.listFiles(new FileExtensionFilter(this, recursive));
		// A null result from an unreadable folder and an empty array both count as holding no
		// videos.
		return (found != null) && (found.length > 0);
	}
	
	public void onClick(View view)
	{
		final File file = (File) view.getTag();
		// A null tag comes only from the root's "All videos" entry, and the dialog names rootPath
		// as the source that would be used.
		if (file == null)
		{
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.use_all_videos, rootPath))
				.setPositiveButton(android.R.string.ok, new DefaultFileSelectListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}
		else if (file.isDirectory())
		{
			openDirectory(file.getAbsolutePath());
		}
		else
		{
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.use_file, file.getName()))
				.setPositiveButton(android.R.string.ok, new FileChooseListener(this, file))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}
	}
	
	void saveResult()
	{
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes synchronously, so the new source is stored before the settings summary
		// changes.
		editor.putString("video", selectedPath);
		editor.commit();
		returnActivity.applySource(selectedPath, targetPreference);
	}
}
