/*
 * Accepts only directories, so listing a folder through this filter yields its subfolders and no
 * plain files.
 */
package com.dallador.android.VLW;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter
{
	final VideoEngine engine;
	
	DirectoryFilter(final VideoEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public boolean accept(File pathname)
	{
		if (pathname.isDirectory()) return true;
		return false;
	}
	
}
