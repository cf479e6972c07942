/*
 * Walks a directory tree recursively, removing files older than a cutoff and any folder left empty
 * afterward, and returns how many files were removed.
 */
package com.renlavex.fm.util;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 删除 dir 下最后修改时间早于 curTime 的文件（含子文件夹中的），删空的子文件夹一并删除。
	 * 
	 * @return 删除的文件个数
	 */
	public static int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir == null || !dir.isDirectory()) {
			return deletedFiles;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return deletedFiles;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deletedFiles += clearCacheFolder(child, curTime);
				// A folder goes only when nothing is left in it, whatever its own time, and its
				// removal is not counted in the result.
				String[] rest = child.list();
				if (rest != null && rest.length == 0) {
					child.delete();
				}
			} else if (child.lastModified() < curTime) {
				if (child.delete()) {
					deletedFiles++;
				}
			}
		}
		return deletedFiles;
	}
}
