/*
 * Sorts File objects by name, ignoring case. Because the Comparator is raw, both arguments are
 * cast to File, and any other type throws ClassCastException.
 */
package com.dallador.android.VLW;

import java.io.File;
import java.util.Comparator;

class FileNameIgnoreCaseComparator implements Comparator
{
	final FilePicker picker;
	
	FileNameIgnoreCaseComparator(FilePicker picker)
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
