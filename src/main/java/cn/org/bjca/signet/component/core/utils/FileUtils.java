/*
 * File helpers for creating a directory chain one level at a time, closing a stream while ignoring
 * any error, and writing a byte array to a path. writeBytes propagates open and write errors to
 * its caller, while closeQuietly swallows close errors.
 */
package cn.org.bjca.signet.component.core.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件操作工具类
 * 
 */
public final class FileUtils {
    /**
     * 根据路径创建文件夹
     * 
     * @param path 路径
     */
    public static void createDirectories(String path) {
        // The path is split on "/" and each prefix is built in turn with paths[0] in front. For
        // "/sdcard/a/b" the parts are "", "sdcard", "a", "b", so the loop creates "/sdcard", then
        // "/sdcard/a", then "/sdcard/a/b".
        String[] paths = path.split("/");
        String tmpPath = "";
        File destDir;
        // Starting at index 1 means a relative path never gets its first part created on its own.
        // For "data/x", only "data/x" is tried.
        for (int i = 1; i < paths.length; i = i + 1) {
            tmpPath = tmpPath + "/" + paths[i];
            destDir = new File(paths[0] + tmpPath);
            if (!destDir.exists()) {
                // The result of mkdir() is not checked, so a level that cannot be created goes
                // unnoticed and the loop carries on.
                destDir.mkdir();
            }
        }
    }

    /**
     * 关闭流，流为空或关闭失败时忽略
     * 
     * @param stream 要关闭的流
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 写出文件字节内容
     * 
     * @param content 文件内容
     * @param sdcardPath 文件路径
     * 
     * @throws Exception 文件未找到或写出异常
     */
    public static void writeBytes(byte[] content, String sdcardPath) throws Exception {
        FileOutputStream fos = null;
        try {
            // The path is turned into its canonical form before opening, and an existing file is
            // overwritten.
            fos = new FileOutputStream(new File(sdcardPath).getCanonicalPath());
            fos.write(content);
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
}
