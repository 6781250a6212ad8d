/*
 * Appends one line, the content plus "\n", to the file at the given path. Missing parent
 * directories are created first, and an IO failure is logged rather than thrown.
 */
package com.elbelix.smartbra.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 向文件末尾追加一行，目录不存在时先创建
 */
public class AppendFile {

    public static void appendLine(String fileName, String content) {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the directories cannot be made, opening the writer below throws, and the catch
            // logs it.
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            // Append mode keeps the lines already in the file.
            writer = new FileWriter(file, true);
            writer.write(content + "\n");
        } catch (IOException e) {
            DebugLog.e("AppendFile failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
