// Stand-in for the live-class SDK (com.lanberio, not served): file helpers of the playback download.
package com.lanberio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Response;

public class FileUtil {
    public static void wiriteFile(File file, Response response) {
        try (InputStream in = response.body().byteStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getTag(Response response) {
        return response.header("ETag");
    }

    public static void fileCopy(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
