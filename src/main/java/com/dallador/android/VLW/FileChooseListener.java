/*
 * On a click, sets the picker's static result to the file's absolute path, marked as a file rather
 * than a directory, then saves it and closes the picker.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;

import java.io.File;

class FileChooseListener implements DialogInterface.OnClickListener
{
	final FilePicker picker;
	private final File file;
	
	FileChooseListener(FilePicker picker, File file)
	{
		this.picker = picker;
		this.file = file;
	}

	public void onClick(DialogInterface dialog, int button)
	{
		FilePicker.selectedPath = file.getAbsolutePath();
		FilePicker.selectingDirectory = false;
		picker.saveResult();
		picker.finish();
	}
}
