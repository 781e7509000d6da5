/*
 * Pairs a local file with the key under which it is stored in the bucket. Both are fixed when the
 * object is built.
 */
package com.norvetra.library.ucloud;

import java.io.File;

/**
 * 要上传到云存储的文件和它在存储空间中的 key
 */
public class CloudFile {
    private final File file;
    private final String key;

    public CloudFile(File file, String key) {
        this.file = file;
        this.key = key;
    }

    public File getFile() {
        return file;
    }

    public String getKey() {
        return key;
    }
}
