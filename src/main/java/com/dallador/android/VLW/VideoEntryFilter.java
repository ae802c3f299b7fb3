/*
 * Accepts regular files only; when FilePicker.extensions is set, a file must also have its
 * lowercased extension, dot included, in that collection. Directories are always rejected.
 */
package com.dallador.android.VLW;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class VideoEntryFilter implements FileFilter
{
	final VideoEngine engine;
	
	VideoEntryFilter(final VideoEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public boolean accept(File pathname)
	{
		if (pathname.isFile())
		{
			if (FilePicker.extensions != null)
			{
				String fileName = pathname.getName().toLowerCase(Locale.US);
				// "Clip.MP4" gives ".mp4"; a name with no dot is compared whole.
				String ext = ((fileName.lastIndexOf(".") >= 0) ?
                                                       (fileName.substring(fileName.lastIndexOf(".")))
                                                       : fileName);
				return FilePicker.extensions.contains(ext);
			}
			return true;
		}
		return false;
	}
	
}
