/*
 * On a click, sets the picker's static result to its root path, marks it as a directory choice,
 * saves it and closes the picker.
 */
package com.dallador.android.VLW;

import android.content.DialogInterface;

class DefaultFileSelectListener implements DialogInterface.OnClickListener
{
	final FilePicker picker;
	
	DefaultFileSelectListener(FilePicker picker)
	{
		this.picker = picker;
	}
	
	public void onClick(DialogInterface dialog, int button)
	{
		FilePicker.selectedPath = FilePicker.rootPath;
		FilePicker.selectingDirectory = true;
		picker.saveResult();
		picker.finish();
	}
}
