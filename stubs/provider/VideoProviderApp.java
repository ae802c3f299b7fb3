package provider;

import android.os.IBinder;

import com.dallador.android.VLW.VideoProviderServiceStub;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for another app's VideoProviderService, no part of this app: it serves the videos it
 * is given (path, play count, key id) in turn, the keys by id, and the status its caller sets.
 */
public class VideoProviderApp extends VideoProviderServiceStub {
	private final ArrayList<Object[]> videos = new ArrayList<Object[]>();
	private final HashMap<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private int current = -1;
	public volatile int status = 0;

	public void addVideo(String path, int playCount, int keyId) {
		videos.add(new Object[] { path, playCount, keyId });
	}

	public void putKey(int keyId, byte[] key) {
		keys.put(keyId, key);
	}

	public IBinder asBinder() {
		return this;
	}

	public int getVideoCount() {
		return videos.size();
	}

	public String getVideoPath() {
		return current < 0 ? null : (String) videos.get(current)[0];
	}

	public String getVideoName() {
		return current < 0 ? null : new File(getVideoPath()).getName();
	}

	public int getStatus() {
		return status;
	}

	public int[] getNextVideoInfo() {
		if (videos.isEmpty())
			return null;
		current = (current + 1) % videos.size();
		Object[] video = videos.get(current);
		return new int[] { 0, (Integer) video[1], (Integer) video[2] };
	}

	public byte[] getEncryptionKey(int keyId) {
		return keys.get(keyId);
	}
}
