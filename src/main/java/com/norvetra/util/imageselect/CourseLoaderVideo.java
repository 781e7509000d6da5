/*
 * Loads the videos on external storage, newest first, and groups those lasting at least one second
 * into folders by parent directory. It follows the same loader flow as the image loader: id 0
 * builds the query, and onLoadFinished turns rows into VIDEO FileItems that carry their duration.
 * Items are collected per directory and passed to the listener without sorting. Folders therefore
 * appear in the order their first clip is met, so folders holding newer clips come first.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;

public class CourseLoaderVideo implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;
    /**
     * Read by position below; DURATION is the last entry and entry 2 drives the descending sort.
     */
    private final String[] IMAGE_PROJECTION = { 
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID ,
            MediaStore.Video.Media.MINI_THUMB_MAGIC,  
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            };
    private ICourseLoaderListener listener;
    
    CourseLoaderVideo(Context context, ICourseLoaderListener listener){
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id == 0){
            return new CursorLoader(context,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    null,
                    null,
                    IMAGE_PROJECTION[2] + " DESC");
        }
        // Any id other than 0 gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        
        if(cursor != null){
            ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            
            if(cursor.getCount() > 0){
                // The count check keeps this from running on an empty cursor, where the do-while
                // would read a missing row.
                cursor.moveToFirst();
                do{
                    int index2 = 0;
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    String thumbId = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    String bucket = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    // MediaStore reports duration in milliseconds, read here as an int.
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                    // skip clips shorter than one second
                    if(duration < 1000){
                        // continue in a do-while jumps to the moveToNext condition, so the loop
                        // still advances; a 900 ms clip is skipped, a 1000 ms one kept.
                        continue;
                    }
                    System.out.println("path:"+path);
                    FileItem fileItem = new FileItem();
                    fileItem.setPath(path);
                    fileItem.setFileName(name);
                    fileItem.setId(imageId);
                    fileItem.setThumbnailPath(path);
                    fileItem.setDuration(duration);
                    
                    fileItem.setItemType(FileItem.ItemType.VIDEO);
                    fileList.add(fileItem);
                    
                    File dir = new File(path).getParentFile();
                    // Unlike the image loader, no function type or separate name is set here, only
                    // the constructor name and the path.
                    FolderInfo folderInfo = new FolderInfo(dir.getName());
                    folderInfo.setPath(dir.getAbsolutePath());
                    
                    // Matching relies on FolderInfo's equals; the first clip found in a directory
                    // becomes that folder's album path.
                    if(folderList.contains(folderInfo)){
                        folderList.get(folderList.indexOf(folderInfo)).getFileList().add(fileItem);
                    }else{
                        folderInfo.getFileList().add(fileItem);
                        folderInfo.setAlbumPath(fileItem.getPath());
                        folderList.add(folderInfo);
                    }
                }while(cursor.moveToNext());
            }
            
            if(listener != null){
                listener.loaderSuccess(folderList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        
    }
    
    
}
