/*
 * Builds the image, cache and temporary photo folder paths under external storage, all rooted at
 * homeDir. It also carries two instance flags.
 */
package com.zalrador.config;

import android.os.Environment;

public class SysConfig {

    /**
     * homeDir is static and non-final. Each getter rebuilds its path on every call, so changing
     * homeDir moves all three folders.
     */
    public static String homeDir = "sjb";                    // 软件目录
    public boolean bReadAgreement = false;                  // 防止未读用户协议就启动程序
    public boolean bLoginOut = false;                       // 防止重复退出提示

    /**
     * Each path ends with a slash so a file name can be appended directly. The folders are only
     * named here, never created.
     */
    public static String getImageFolder() {
        return Environment.getExternalStorageDirectory() + "/" + homeDir + "/image/";
    }

    public static String getCacheFolder() {
        return Environment.getExternalStorageDirectory() + "/" + homeDir + "/cache/";
    }

    public static String getPhotoFolder() {
        return Environment.getExternalStorageDirectory() + "/" + homeDir + "/photoTmp/";
    }
}
