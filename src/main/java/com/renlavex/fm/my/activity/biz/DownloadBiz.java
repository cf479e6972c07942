/*
 * Downloads a URL into a new MP3 file named by the current millisecond under Constant.PATH_MEDIA,
 * and returns that local path, or null when URLHelper reports failure.
 */
package com.renlavex.fm.my.activity.biz;

import com.renlavex.fm.etc.Constant;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.web.URLHelper;

/**
 * 封装下载方法的类
 */
public class DownloadBiz {

    public String downloadFile(String url) {
        String localPath = Constant.PATH_MEDIA + System.currentTimeMillis() + ".mp3";
        boolean fileByUrl = URLHelper.getFileByUrl(url, localPath);
        Logger.d("fileByUrl:" + fileByUrl);
        if (!fileByUrl) {
            localPath = null;
        }
        return localPath;
    }
}
