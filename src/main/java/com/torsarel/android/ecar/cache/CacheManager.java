/*
 * Static helpers that empty the app's cache directories on a background thread. Each clear method
 * starts its own new Thread, gets one or more directories from PathManager, empties each one with
 * delAllFile, and then calls the listener's onClose on that worker thread, not on the caller's
 * thread. delAllFile and delFolder call each other: delAllFile deletes plain files and, for each
 * subdirectory, empties it and then removes it. The top directory passed to a clear method is
 * kept.
 */
package com.torsarel.android.ecar.cache;

import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.message.CloseListener;

import java.io.File;

public class CacheManager {

    /**
     * 清除所有
     */
    public static void clearAll(final CloseListener listener) {
        // The directories are emptied one after another on this thread, and onClose is only called
        // after the last one. No delete result is checked, so onClose also runs when some files
        // could not be removed.
        new Thread() {
            @Override
            public void run() {
                //删除上传目录
                String imageDir = PathManager.getUploadPath();
                delAllFile(imageDir);

                //删除用户头像
                String userHeadImageDir=PathManager.getUserHeadImageDir();
                delAllFile(userHeadImageDir);

                //删除apk下载目录
                String apkDir= PathManager.getApkDownloadDir();
                delAllFile(apkDir);

                // The listener is optional; passing null skips the notification.
                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();

    }

    /**
     * 清除用户相关的数据
     */
    public static void clearUser(final CloseListener listener) {
        new Thread() {
            @Override
            public void run() {
                // UserCache writes user.bin directly under this path, and VerifyPhoneCacheManager
                // writes verify_phone.json there too, so both are removed here.
                String usercache = PathManager.getMainCachePath();
                delAllFile(usercache);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();
    }

    /**
     * 清除所有缓存的图片
     */
    public static void clearImages(final CloseListener listener) {
        new Thread() {
            @Override
            public void run() {
                //删除上传目录
                String imageDir = PathManager.getUploadPath();
                delAllFile(imageDir);

                //删除用户头像
                String userHeadImageDir=PathManager.getUserHeadImageDir();
                delAllFile(userHeadImageDir);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();

    }

    /**
     * 清楚上传缓存
     */
    public static void clearUploadCache(final CloseListener listener) {
        new Thread() {
            @Override
            public void run() {
                String imageDir = PathManager.getUploadPath();
                delAllFile(imageDir);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();
    }

    public static void clearHeadImageCache(final CloseListener listener){
        new Thread() {
            @Override
            public void run() {
                String imageDir = PathManager.getUserHeadImageDir();
                delAllFile(imageDir);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();
    }

    /**
     * 清除下载的apk包
     */
    public static void clearDownloadApk(final CloseListener listener){
        new Thread() {
            @Override
            public void run() {
                //apk下载目录
                String apkDir= PathManager.getApkDownloadDir();
                delAllFile(apkDir);

                if (listener != null) {
                    listener.onClose();
                }
            }
        }.start();
    }

    /**
     * Returns false when the path is missing or is not a directory. Otherwise it returns true only
     * if at least one subdirectory was met, so a directory holding only plain files gives false
     * even when every file was deleted. Failed deletes are ignored, and the directory at path
     * itself is not removed.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when the path lacks one: "/a/" and "x" give "/a/x", and "/a"
            // and "x" also give "/a/x".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // delFolder calls delAllFile again before deleting, so this subdirectory is
                // emptied twice; the second pass finds nothing left.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties folderPath, then deletes the folder itself. File.delete fails on a directory that
     * still holds entries, and that result is ignored. Exceptions are printed, not thrown.
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            java.io.File myFilePath = new java.io.File(folderPath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
