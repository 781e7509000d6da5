/*
 * Carries an upload event type, one of the ON_* constants 1 to 4, together with a dynamicId value.
 */
package com.norvetra.service;

public class VideoUploadOptions {
    public static final int ON_START = 1;
    public static final int ON_SUCCESS = 2;
    public static final int ON_ERROR = 3;
    public static final int ON_DELETE = 4;

    public int type;
    public int dynamicId;

    public VideoUploadOptions(int type, int dynamicId) {
        this.type = type;
        this.dynamicId = dynamicId;
    }
}
