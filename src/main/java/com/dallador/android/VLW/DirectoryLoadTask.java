package com.dallador.android.VLW;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

class DirectoryLoadTask extends AsyncTask<Void, Void, Void>
{
	final FilePicker picker;
	ProgressDialog progressDialog = null;
	ArrayList entries = null;
	Handler handler = new Handler(new SearchProgressHandler(this));
	
	DirectoryLoadTask(final FilePicker picker)
	{
		this.picker = picker;
	}
	
	@Override
	protected Void doInBackground(Void...params)
	{
		return loadEntries(params);
	}
	
	protected Void loadEntries(Void... params)
	{
		// This runs on the background thread. The views in entries are attached only in
		// onPostExecute, on the UI thread.
		entries = picker.buildEntries(true);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		updateView(result);
	}
	
	protected void updateView(Void result)
	{
		handler.removeMessages(0);
		
		//Remove existing entries in the list.
		picker.entryList.removeAllViews();
		//Scroll back to the top
		picker.scrollView.scrollTo(0, 0);
		//Kill the progress bar
		if (progressDialog != null) progressDialog.dismiss();
		
		if (!picker.cancelled)
		{
			//add entries to view so the user can see.
			picker.pathLabel.setText("Current directory: " + FilePicker.currentDir);
			
			
			for (int i = 0; i < entries.size(); i++)
			{
				picker.entryList.addView((View)entries.get(i));
			}
		}
		else
		{
			picker.pathLabel.setText("Cancelled.");
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		picker.cancelled = false;
		super.onPreExecute();
		// Message 0 is delivered only if loading takes longer than 300 ms; otherwise updateView
		// removes it first.
		handler.sendEmptyMessageDelayed(0, 300);
	}
}
