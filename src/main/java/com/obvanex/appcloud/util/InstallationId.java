/*
 * Returns a per-installation identifier: a random UUID written once to a file under the app's root
 * storage directory, read back, then kept in a static field for the rest of the process.
 */
package com.obvanex.appcloud.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 客户端uuid
 */
public final class InstallationId {

	// 安装唯一ID
	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * 描述:获取客户端ID
	 * @param context
	 * @return
	 */
	public synchronized static String getInstallationId(Context context) {
		if (sID == null) {
			File installation = new File(StorageUtil.getRootDir(context),
					INSTALLATION);
			try {
				// The file is written only when absent, so the ID survives restarts until the file
				// is removed.
				if (!installation.exists()) {
					FileOutputStream fo = new FileOutputStream(installation);
					fo.write(UUID.randomUUID().toString().getBytes());
					fo.close();
				}
				// Read the file
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (Exception e) {
				// On any I/O failure sID stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

}
