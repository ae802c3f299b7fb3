package com.dallador.android.VLW;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case. Non-File arguments throw ClassCastException.
 */
class FileNameComparator2 implements Comparator
{
	final FilePicker picker;
	
	FileNameComparator2(FilePicker picker)
	{
		this.picker = picker;
	}
	
	public int compareFiles(File lhs, File rhs)
	{
		return lhs.getName().compareToIgnoreCase(rhs.getName());
	}

	public int compare(Object lhs, Object rhs)
	{
		return compareFiles((File)lhs, (File)rhs);
	}
}
