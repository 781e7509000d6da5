/*
 * Collects request parameters in two maps, one for text fields and one for files, and both keep
 * insertion order. A file put checks first that the file exists, and remove clears a key from both
 * maps. toString joins only the text fields.
 */
package com.norvetra.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: form fields, and files sent as multipart parts.
 */
public class PridazaHttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> paramFiles = new LinkedHashMap<>();

    /**
     * Putting an existing key replaces its value but keeps the key's first position, because
     * LinkedHashMap keeps the original insertion order.
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) throws FileNotFoundException {
        // A null or missing file throws instead of being stored. A null file gives the message
        // "null".
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        paramFiles.put(key, file);
    }

    public void remove(String key) {
        params.remove(key);
        paramFiles.remove(key);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getParamFiles() {
        return paramFiles;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, put("a","1") then put("b",2) gives "a=1&b=2". Values are not URL-encoded,
        // and files are left out.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
