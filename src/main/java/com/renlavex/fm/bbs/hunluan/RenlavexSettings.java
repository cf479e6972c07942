/*
 * Inherits the shared path constants and adds createFile, which makes a directory along with any
 * missing parents.
 */
package com.renlavex.fm.bbs.hunluan;

import java.io.File;

/**
 * com.renlavex.fm.util.RenlavexSettings 的路径常量，加上建立目录的 createFile。
 */
public class RenlavexSettings extends com.renlavex.fm.util.RenlavexSettings {

	/**
	 * 目录不存在时建立（含上级目录）。
	 * 
	 * @return 目录已存在或建立成功时为 true
	 */
	public static boolean createFile(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists()) {
			return true;
		}
		// mkdirs returns false when creation fails, and that becomes the result.
		return dir.mkdirs();
	}
}
