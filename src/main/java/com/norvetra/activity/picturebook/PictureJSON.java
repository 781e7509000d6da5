/*
 * Converts picture books between JSON strings and objects with Gson. The parse methods print any
 * exception and return null, so callers must check for null; the download manager turns that null
 * into an error.
 */
package com.norvetra.activity.picturebook;

import com.google.gson.Gson;

public class PictureJSON {

    public PictureJSON() {}

    /**
     * 解析 PictureBook 对象
     *
     * @param jsonString
     * @return
     */
    public PictureBook parseJSONPictureBook(String jsonString) {
        // Stays null if Gson throws, which is the only failure signal to the caller.
        PictureBook mPictureBook = null;
        try {

            Gson gson = new Gson();

            // Gson maps JSON keys onto the field names, so the capitalised fields in PictureBook
            // must match the server keys.
            mPictureBook = gson.fromJson(jsonString, PictureBook.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mPictureBook;
    }

    /**
     * 解析 CPictureBook 对象
     *
     * @param jsonString
     * @return
     */
    public CPictureBook parseJSONCPictureBook(String jsonString) {
        CPictureBook mCustomPictureBook = null;

        try {
            Gson gson = new Gson();

            mCustomPictureBook = gson.fromJson(jsonString, CPictureBook.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCustomPictureBook;
    }

    /**
     * 序列化 PictureBook 对象
     * @param mPictureBook
     * @return
     */
    public String parseToString(PictureBook mPictureBook) {
        Gson gson = new Gson();

        // This output is what the download manager saves to disk, and parseJSONPictureBook can
        // read it back.
        return gson.toJson(mPictureBook);
    }

    public String parseToStringCustom(CPictureBook mCustomPictureBook) {
        Gson gson = new Gson();

        return gson.toJson(mCustomPictureBook);
    }
}
