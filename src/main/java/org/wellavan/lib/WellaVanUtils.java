package org.wellavan.lib;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WellaVanUtils {

	// 把游戏资源解压到外部存储，供引擎读取
	public static void unpackOnSdCard(WellaVanActivity activity) throws IOException {
		// Returns null when external storage is unavailable. Unpacking then fails and the paths on
		// the activity stay unset.
		File unPackDir = activity.getExternalFilesDir(null);
		if (unPackDir == null) {
			throw new IOException("no external storage");
		}
		copyAssets(activity.getAssets(), "", unPackDir);
		// The paths are set only after every asset has been copied, and each ends in "/" so file
		// names can be appended directly.
		activity.m_unPackPath = unPackDir.getAbsolutePath() + "/";
		activity.m_writeAblePath = activity.getFilesDir().getAbsolutePath() + "/";
	}

	private static void copyAssets(AssetManager assets, String path, File dir) throws IOException {
		for (String name : assets.list(path)) {
			String asset = path.length() == 0 ? name : path + "/" + name;
			// A name that lists children is treated as a directory and recursed into; anything
			// else is copied as a file.
			if (assets.list(asset).length > 0) {
				copyAssets(assets, asset, dir);
				continue;
			}
			File file = new File(dir, asset);
			file.getParentFile().mkdirs();
			InputStream in = assets.open(asset);
			try {
				// FileOutputStream truncates, so each run overwrites earlier copies.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
}
