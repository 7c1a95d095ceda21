/*
 * Returns true only for an existing regular file; a null or missing file, or a directory, gives
 * false.
 */
package com.dorretro.pns.utils;

import java.io.File;

/**
 * 文件保存相关工具
 */
public class FileSaveUtil {

    /**
     * 文件是否存在（且不是目录）
     */
    public static boolean isFileExists(File file) {
        return file != null && file.exists() && file.isFile();
    }
}
