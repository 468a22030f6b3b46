/*
 * Copies a file byte for byte in 1 KB chunks, replacing any existing destination.
 */
package cn.galrovex.basic.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    public static void copyFile(String oldPath, String newPath) {

        try {

            File oldFile = new File(oldPath);
            // A missing source returns silently without logging.
            if (!oldFile.exists()) {
                return;
            }

            File newFile = new File(newPath);
            // The old destination is deleted first, and createNewFile throws if the parent
            // directory is absent. That failure, like any other, is only logged, which can leave a
            // partial copy.
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.createNewFile();

            try (FileInputStream inputStream = new FileInputStream(oldFile);
                 FileOutputStream outputStream = new FileOutputStream(newFile)) {

                byte[] bytes = new byte[1024];
                int c;
                while ((c = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, c);
                }
                outputStream.flush();
            }
            LogAgent.info("文件拷贝完成，源文件:" + oldPath + ",目标文件:" + newPath);

        } catch (Exception e) {
            LogAgent.error("GALROVEX FileUtil", e.getMessage());
        }
    }

}
