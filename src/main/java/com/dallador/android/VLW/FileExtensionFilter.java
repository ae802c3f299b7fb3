/*
 * Accepts a file when its lowercased last extension, dot included, is in FilePicker.extensions. A
 * null extension set accepts everything. Directories are passed to picker.scanDirectory. In
 * recursive mode, a cancelled search rejects every entry.
 */
package com.dallador.android.VLW;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class FileExtensionFilter implements FileFilter
{
	final FilePicker picker;
	private final boolean recursive;
	
	FileExtensionFilter(FilePicker picker, boolean recursive)
	{
		this.picker = picker;
		this.recursive = recursive;
	}

	public boolean accept(File pathname)
	{
		if (recursive&&picker.searchCancelled)
			return false;
		
		String extension;
		
		if (FilePicker.extensions==null)
		{
			return true;
		}
		
		if (pathname.isDirectory())
		{
			return picker.scanDirectory(pathname, recursive);
		}
		
		String strFile = pathname.getName().toLowerCase(Locale.US);
		
		// For example, "Clip.MP4" gives ".mp4", while a name with no dot is compared whole.
		if (strFile.lastIndexOf(".") >= 0)
			extension=strFile.substring(strFile.lastIndexOf("."));
		else
			extension = strFile;
		
		return FilePicker.extensions.contains(extension);
	}
}
