/*
 * Two file helpers: one creates an empty file together with any missing parent folders, and one
 * copies an asset into a file. Both print IOExceptions rather than throw them.
 */
package com.miritra.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class QUtility {
    /**
     * 创建文件，并创建它所在的目录
     */
    public static void CreateFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A null parent means a bare file name, so there is no folder to create.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is left as it is, since createNewFile only creates a file when none
            // exists.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把 assets 中的文件拷贝到 dest
     * @return 拷贝成功为 true
     */
    public static boolean copyFileFromAssets(Context context, String assetName, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // FileOutputStream truncates dest, so a failure mid-copy leaves it partly written
            // while the method returns false.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
