/*
 * Sorts File objects by name with String.compareTo, which is case-sensitive: "B.mp4" sorts before
 * "a.mp4".
 */
package com.dallador.android.VLW;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator
{
	final VideoEngine engine;
	FileNameComparator(final VideoEngine engine)
	{
		this.engine = engine;
	}
	public int compareNames(File f1, File f2)
	{
		return f1.getName().compareTo(f2.getName());
	}
	@Override
	public int compare(Object lhs, Object rhs)
	{
		// Arguments that are not File objects throw ClassCastException.
		return compareNames((File)lhs, (File)rhs);		
	}
}
