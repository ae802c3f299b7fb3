package lib.wallpaper.service.base;

import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the wallpaper base library's service class: a plain WallpaperService whose
 * subclasses create the engines.
 */
public abstract class BaseWallpaperService extends WallpaperService {
}
