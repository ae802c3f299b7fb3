/*
 * Accepts every directory, plus files whose lowercased extension, with its dot, is in
 * FilePicker.extensions; when that is null every file passes.
 */
package com.dallador.android.VLW;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class VideoFileFilter implements FileFilter
{
	final VideoEngine engine;
	
	VideoFileFilter(final VideoEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
	public boolean accept(File pathname)
	{
		if (pathname.isDirectory()) return true;
		
		if (FilePicker.extensions != null)
		{
			String fileName = pathname.getName().toLowerCase(Locale.US);
			// "movie.Tar.GZ" gives ".gz", taken from the last dot; a dotless name such as "video"
			// is matched whole.
			String ext = ((fileName.lastIndexOf(".") >= 0) ?
                                                       (fileName.substring(fileName.lastIndexOf(".")))
                                                       : fileName);
			return FilePicker.extensions.contains(ext);
		}
		
		return true;
	}
	
}
