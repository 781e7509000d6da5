/*
 * Loads the images on external storage through a CursorLoader, newest first, and groups them into
 * folders by parent directory. onCreateLoader builds the query only for loader id 0.
 * onLoadFinished walks the cursor and builds one FileItem per row. It attaches png, jpg and jpeg
 * items to a FolderInfo for their directory, sorts the folders by name and hands the list to the
 * listener. A null cursor produces no callback, and an empty cursor produces an empty list.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CourseLoaderImage implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;
    /**
     * Column order matters: onLoadFinished reads columns by their position in this array, and
     * entry 2 is also the sort column.
     */
    private final String[] IMAGE_PROJECTION = { 
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID ,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,  
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            };
    private ICourseLoaderListener listener;
    
    CourseLoaderImage(Context context, ICourseLoaderListener listener){
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id == 0){
            return new CursorLoader(context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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
                
                // Moves to the first row so the do-while can read before it advances; the count
                // check above keeps this from running on an empty cursor.
                cursor.moveToFirst();
                
                do{

                // Reset for each row so the reads below walk the projection from its start: path,
                // name, date, id, thumbnail value, bucket.
                int index2 = 0;
                
                String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                String thumbId = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[index2++]));
                
                FileItem fileItem = new FileItem();
                fileItem.setPath(path);
                fileItem.setFileName(name);
                fileItem.setId(imageId);
                // The thumbnail path is the image path itself, so previews load the full file.
                fileItem.setThumbnailPath(path);
                
                fileItem.setItemType(FileItem.ItemType.IMAGE);
                fileList.add(fileItem);
                
                File dir = new File(path).getParentFile();
                FolderInfo folderInfo = new FolderInfo(dir.getName());
                folderInfo.setFolderFunType(FolderInfo.FolderFunType.ITEM);
                
                folderInfo.setName(dir.getName());
                folderInfo.setPath(dir.getAbsolutePath());
                
                // only png / jpg / jpeg files are grouped into folders
                if(path.toLowerCase().endsWith(".png") ||
                   path.toLowerCase().endsWith(".jpg") ||
                   path.toLowerCase().endsWith(".jpeg")){
                    
                    // Matching relies on FolderInfo's equals. An existing match receives the item;
                    // otherwise this new folder is added, with the item's path as its album path.
                    if(folderList.contains(folderInfo)){
                        folderList.get(folderList.indexOf(folderInfo)).getFileList().add(fileItem);
                    }else{
                        folderInfo.getFileList().add(fileItem);
                        folderInfo.setAlbumPath(fileItem.getPath());
                        folderList.add(folderInfo);
                    }
                }else{
                    // Other extensions are logged and kept out of every folder, though they were
                    // already added to fileList.
                    Log.i("CursorLoad", "path:"+path);
                }
                
                }while(cursor.moveToNext());
                
                
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones.
                Collections.sort(folderList, new Comparator<FolderInfo>() {
                    
                    @Override
                    public int compare(FolderInfo lhs, FolderInfo rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
                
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
