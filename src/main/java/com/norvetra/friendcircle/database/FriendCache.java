/*
 * Keeps a per-user SQLite cache of friend-circle posts ("dynamics") together with their comments,
 * images, video, author details and class links. Almost every public method takes dbLock and opens
 * the writable database from databaseHelper. It runs its steps inside one transaction that commits
 * only if every step finishes, then closes the database. The private helpers take that open db and
 * never open, commit or close it. On writes, a DynamicItem is split into the dynamic, class-link,
 * friend, image or video, and comment tables. On reads, getDynamicParts puts a full item back
 * together from those tables, and deletes remove child rows and local voice files before the
 * parent row.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.util.ArrayList;

public class FriendCache {
	
	/**
	 * Used only as the tag of the insert-timing log in addDynamicList.
	 */
	private String TAG = "FriendCache";
	private DatabaseHelper databaseHelper;
	/**
	 * Every public method synchronizes on this object, so calls on the same instance never
	 * interleave their transactions or close the database under each other; separate FriendCache
	 * instances do not share it.
	 */
	private final Object dbLock = new Object();
	
	/*动态*/
	private DynamicTable dynamicTable;
	/*评论*/
	private CommentTable commentTable;
	/*动态配图*/
	private DynamicImageTable imageTable;
	/*动态视频*/
	private DynamicVideoTable videoTable;
	/*朋友*/
	private FriendTable friendTable;
	/*动态所属班级*/
	private DynamicCategory dynamicCategory;
	
	private Context mContext;

	public FriendCache(Context ctx, String userId) {
		Helper.log("FriendCache - personId: " + userId);
		this.mContext = ctx;
		// The helper is built with userId, so the database it opens is tied to that user.
		databaseHelper = new DatabaseHelper(ctx, userId);
		dynamicTable = new DynamicTable();
		commentTable = new CommentTable();
		imageTable = new DynamicImageTable();
		videoTable = new DynamicVideoTable();
		friendTable = new FriendTable();
		dynamicCategory = new DynamicCategory();
	}

	/**
	 * Taking the lock means the helper cannot be closed while another thread is inside one of the
	 * transactions below.
	 */
	public void close() {
		synchronized (dbLock) {
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
	}
	
	/**
	 * 添加动态列表
	 * @param dynamics
	 */
	public void addDynamicList(ArrayList<DynamicItem> dynamics){
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
		    	    long t1 = System.currentTimeMillis();
					// The whole batch is one transaction. An exception on any item rolls back
					// every item already written, and the catches below only print or report it,
					// so the caller gets no sign of failure.
					db = databaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						for (int i = 0; i < dynamics.size(); i++) {
							DynamicItem dynamicItem = dynamics.get(i);
							int dynamicId = dynamicItem.getDynamicID();
							
							// Class links are written for every item, even posts already cached,
							// so a widened visible range adds new links; insertClassInfo skips
							// pairs already stored.
							insertClassInfo(db, dynamicId, dynamicItem.getVisibleRange());
							
							// Only a post not yet cached gets its row, author, images or video
							// stored. A cached post keeps its stored content, but its comments
							// below are still refreshed.
							if (!dynamicTable.isExsit(db, dynamicId)) {
								dynamicTable.insert(db, dynamicItem);
								saveFriendInfo(db, dynamicItem.getUserID(), dynamicItem.getNickName(),
										dynamicItem.getUserHeadURL());
								
								// The post type decides which child table is filled; a type that
								// is neither image nor video stores no media.
								if(dynamicItem.getType() == DynamicType.IMAGE.value){
									insertImage(db, dynamicId, dynamicItem.getImagesURL());							
								}else if(dynamicItem.getType() == DynamicType.VIDEO.value){
									insertVideo(db, dynamicId, dynamicItem.getVideoItem());
								}
							}
							
							/*添加动态评论表*/
							ArrayList<DynamicComment> commentList = dynamicItem.getComments();
							// A null comment list throws here, which rolls back the whole batch
							// through the finally block.
							for(int commentIndex = 0; commentIndex<commentList.size(); commentIndex++){
								addComment(db, dynamicId, commentList.get(commentIndex));
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						// The database is closed after every call; the next call reopens it
						// through getWritableDatabase.
						db.close();
					}
					long t2 = System.currentTimeMillis();
					// Elapsed milliseconds for the whole batch, including the transaction commit.
					Helper.log(TAG, "insertDynamicTime:" + (t2-t1));
				}catch(SQLiteException e){
					e.printStackTrace();
				}catch(Exception e){
					// Errors other than SQLiteException are sent to the error reporter with their
					// message only.
					UMengHelper.reportError(mContext, e.getMessage());
				}
			}
	}
	
	/**
	 * 添加动态
	 * @param dynamicItem
	 */
	public void addDynamic(DynamicItem dynamicItem){
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			try {
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					int dynamicId = dynamicItem.getDynamicID();
					// Unlike addDynamicList, class links are written only for a new post, and the
					// item's comments are not stored at all.
					if (!dynamicTable.isExsit(db, dynamicId)) {
						dynamicTable.insert(db, dynamicItem);
						insertClassInfo(db, dynamicId, dynamicItem.getVisibleRange());

						saveFriendInfo(db, dynamicItem.getUserID(), dynamicItem.getNickName(),
								dynamicItem.getUserHeadURL());

						if(dynamicItem.getType() == DynamicType.IMAGE.value){
							insertImage(db, dynamicId, dynamicItem.getImagesURL());							
						}else if(dynamicItem.getType() == DynamicType.VIDEO.value){
							insertVideo(db, dynamicId, dynamicItem.getVideoItem());
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				UMengHelper.reportError(mContext, e.getMessage());
			}
		}
	}
	
	/***
	 * 添加动态配图
	 * @param db
	 * @param dynamicId
	 * @param baseImages
	 */
	private void insertImage(SQLiteDatabase db, int dynamicId, ArrayList<BaseImage> baseImages){
		for (BaseImage baseImage : baseImages) {
			imageTable.insert(db, dynamicId, baseImage);
		}
	}
	
	private void insertVideo(SQLiteDatabase db, int dynamicId, DynamicVideo dynamicVideo){
		videoTable.insert(db, dynamicId, dynamicVideo);
	} 
	
	/***
	 * id, nickname, imgurl
	 * @param db
	 * @param friendId
	 * @param nickName
	 * @param headUrl
	 */
	private void saveFriendInfo(SQLiteDatabase db, int friendId, 
			String nickName, String headUrl){
		// Upsert of the author row, so the latest nickname and head URL overwrite older ones.
		if (friendTable.isExist(db, friendId)) {
			friendTable.update(db, friendId, nickName, headUrl);
		} else {
			friendTable.insert(db, friendId, nickName, headUrl);
		}
	}
	
	/**
	 * Stores one comment in the caller's open transaction and returns whether a row was inserted;
	 * the author's friend row is refreshed even when nothing is inserted.
	 */
	private boolean addComment(SQLiteDatabase db, int dynamicId, DynamicComment dynamicComment){		
		// An existing comment with the same id is removed first, so the insert below replaces it
		// with the incoming data instead of failing or duplicating.
		if(commentTable.isExist(db, dynamicComment.getCommentID())){
			commentTable.deleteComment(db, dynamicComment.getCommentID());
		}	

		long v = -1;
		// Praises are kept to one per user and post. Example: if user 7 already has another praise
		// on dynamic 42, a new praise from 7 is skipped, v stays -1 and false is returned. The
		// same praise id arriving again was deleted just above, so it is reinserted.
		if(dynamicComment.getType() == CommentType.PRAISE.type){
			if(!commentTable.isPraise(db, dynamicId, dynamicComment.getUserID())){
				v = commentTable.insertComment(db, dynamicId, dynamicComment);
			}
		}else{
			v = commentTable.insertComment(db, dynamicId, dynamicComment);
		}
	
		/*save friend info*/
		saveFriendInfo(db, dynamicComment.getUserID(), 
				dynamicComment.getNickName(), dynamicComment.getUserHeadURL());
		
		// v stays -1 when the praise was skipped.
		return v != -1;
	}
	/**
	 * Returns false when the comment was skipped or when any exception was caught, since b keeps
	 * its initial value.
	 */
	public boolean addComment(int dynamicId, DynamicComment dynamicComment){
		boolean b = false;
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
					db = databaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						b = addComment(db, dynamicId, dynamicComment);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						db.close();
					}
				}catch(SQLiteException e){
					e.printStackTrace();
				}catch(Exception e){
					UMengHelper.reportError(mContext, e.getMessage());
				}
			}
		return b;
	}
	
	public void addCommentList(ArrayList<DynamicComment> commentItems){
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
					db = databaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						for(DynamicComment comment : commentItems){
							// Each comment carries its own dynamic id, so one list may span
							// several posts.
							addComment(db, comment.getDynamicID(), comment);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						db.close();
					}
				}catch(SQLiteException e){
					e.printStackTrace();
				}catch(Exception e){
					UMengHelper.reportError(mContext, e.getMessage());
				}
			}
	}
	
	/**
	 * 删除动态及其评论、配图、视频和所属班级
	 * @param db
	 * @param dynamicItem
	 */
 	private void deleteDynamic(SQLiteDatabase db, DynamicItem dynamicItem){
		// Removes a post with all its dependent rows in the caller's transaction. A null item, as
		// passed when the lookup found nothing, is ignored.
		if(dynamicItem == null) return;
		
		int id = dynamicItem.getDynamicID();
		// Comments are read before their rows are deleted so that their voice file paths are still
		// known for the file cleanup below.
		ArrayList<DynamicComment>list = commentTable.queryComments(db, id);
		commentTable.deleteByDynamicId(db, "" + id);
		for(int i=0; i<list.size(); i++){
			delLocalComment(list.get(i));
		}

		// Only the media table matching the post type is cleared.
		if(dynamicItem.getType() == DynamicType.IMAGE.value){
			imageTable.deleteByDynamicId(db, id);
		}else if(dynamicItem.getType() == DynamicType.VIDEO.value){
			videoTable.deleteByDynamicId(db, id);
		}
		
		dynamicCategory.delete(db, id);

		// The parent row goes last, after every row that refers to its id.
		dynamicTable.delete(db, id);
	}
 	/**
 	 * 删除动态列表的数据库
 	 * @param ids
 	 */
 	public void deleteDynamicList(ArrayList<Integer> ids) {
 		synchronized (dbLock) {
 		      SQLiteDatabase db = null;
 		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// Ids with no cached post yield null from queryDynamic and are skipped by
					// deleteDynamic.
					for(int i=0; i<ids.size(); i++)
						deleteDynamic(db, dynamicTable.queryDynamic(db, ids.get(i)));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
 		      }catch(SQLiteException e){
 		    	  e.printStackTrace();
 		      }catch(Exception e){
 		    	  UMengHelper.reportError(mContext, e.getMessage());
 		      }
		}
	}
 	/**
 	 * 删除某个动态
 	 * @param id
 	 */
 	public void deleteDynamic(int id) {
 		synchronized (dbLock) {
 		      SQLiteDatabase db = null;
 		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// Same cascade as deleteDynamicList, for a single id.
					deleteDynamic(db, dynamicTable.queryDynamic(db, id));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
 		      }catch(SQLiteException e){
 		    	  e.printStackTrace();
 		      }catch(Exception e){
 		    	  UMengHelper.reportError(mContext, e.getMessage());
 		      }
		}
	}

 	/**
 	 * 删除评论列表数据
 	 * @param comments
 	 */
 	public void deleteCommentList(ArrayList<Integer> comments) {
 		synchronized (dbLock) {
 		      SQLiteDatabase db = null;
 		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// Comment ids not found give null and are skipped; the rest are deleted in the
					// same transaction.
					for(int k : comments)
						deleteComment(db, commentTable.queryComment(db, k));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
 		      }catch(SQLiteException e){
 		    	  e.printStackTrace();
 		      }catch(Exception e){
 		    	  UMengHelper.reportError(mContext, e.getMessage());
 		      }
		}
	}

 	/**
 	 * 删除评论
 	 * @param id
 	 */
 	public void deleteComment(int id) {
 		synchronized (dbLock) {
 		      SQLiteDatabase db = null;
 		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					deleteComment(db, commentTable.queryComment(db, id));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
 		      }catch(SQLiteException e){
 		    	  e.printStackTrace();
 		      }catch(Exception e){
 		    	  UMengHelper.reportError(mContext, e.getMessage());
 		      }
		}
	}
	/**
	 * Deletes the comment row and, for a voice comment with a non-empty URL, the local audio file.
	 * The file removal is outside the transaction and is not undone by a rollback.
	 */
	private void deleteComment(SQLiteDatabase db, DynamicComment comment){
		if(comment == null) return;
		
		commentTable.deleteComment(db, comment.getCommentID());
		if(!TextUtils.isEmpty(comment.getVoiceURL()) 
				&& comment.getType() == CommentType.VOICE.type){
			FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
		}
	}
	/**
	 * File-only cleanup, used after deleteDynamic has already removed the comment rows in bulk.
	 */
	private void delLocalComment(DynamicComment comment){
		if(!TextUtils.isEmpty(comment.getVoiceURL()) 
				&& comment.getType() == CommentType.VOICE.type){
			FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
		}
	}
 	
	/**
	 * Returns null when the post is not cached or the lookup fails. If filling in the parts throws
	 * after the lookup, the partly filled item is still returned.
	 */
	public DynamicItem getDynamic(int dynamicId){
		DynamicItem ret = null;
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					ret = dynamicTable.queryDynamic(db, dynamicId);
					if(ret != null)
						getDynamicParts(db, ret);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
				}catch(SQLiteException e){
					e.printStackTrace();
				}catch(Exception e){
					UMengHelper.reportError(mContext, e.getMessage());
				}
			}
		return  ret;
	}
	
	/**
	 * 由dynamicItem中获取属于这个动态的相关元素
	 * @param db
	 * @param dynamicItem
	 */
	private void getDynamicParts(SQLiteDatabase db, DynamicItem dynamicItem){		
		/*昵称和头像*/
		int userId = dynamicItem.getUserID();
		// The friend lookup yields the nickname at index 0 and the head URL at index 1, copied
		// onto the item.
		String[] s = friendTable.queryFriendInfo(db, userId);
		dynamicItem.setNickName(s[0]);
		dynamicItem.setUserHeadURL(s[1]);
		int dynamicId = dynamicItem.getDynamicID();
		
		/*获得配图*/
		if(dynamicItem.getType() == DynamicType.IMAGE.value){
			dynamicItem.setImagesURL(imageTable.queryList(db, dynamicId));
		}else if(dynamicItem.getType() == DynamicType.VIDEO.value){
			// Only the first video row is attached, since an item holds a single video.
			dynamicItem.setVideoItem(videoTable.queryList(db, dynamicId).get(0));
		}
		
		/*获得评论*/
		ArrayList<DynamicComment> commentList = commentTable.queryComments(db, dynamicId);
		for(DynamicComment commentItem : commentList){
			// Comments get only their author's nickname from the friend table; their head URLs are
			// left as stored.
			String []sa = friendTable.queryFriendInfo(db, commentItem.getUserID());
			commentItem.setNickName(sa[0]);
		}		
	
		dynamicItem.setComments(commentList);
	}
	
	/**
	 * 获得同步失败的动态
	 * @return
	 */
	public ArrayList<DynamicItem> queryUnSendDynamic(){
		// Runs without a transaction. Any exception, including a null result from the query, makes
		// this return a fresh empty list, so callers never get null.
		ArrayList<DynamicItem> ret = null;
		synchronized (dbLock) {
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();
			ret = dynamicTable.queryUnSendDynamic(db);
			
			/*获得数据完整性*/
			for (DynamicItem dynamicItem : ret) {
				getDynamicParts(db, dynamicItem);
			}
			db.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			ret = new ArrayList<DynamicItem>();
		}catch(Exception e){
			UMengHelper.reportError(mContext, e.getMessage());
			ret = new ArrayList<DynamicItem>();
		}
		}
		return ret;
	}
	
	/**
	 * 获取动态列表
	 * @param startIndex - 开始索引
	 * @param pageSize - 查询条数
	 * @return
	 */
	public ArrayList<DynamicItem> getDynamicList(int startIndex, int pageSize){
		ArrayList<DynamicItem> ret = new ArrayList<DynamicItem>();
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
					db = databaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						// If the query throws, ret stays the empty list created above. If
						// completing an item throws, the list already assigned is returned with
						// later items not filled in.
						ret = dynamicTable.queryDynamicList(db,startIndex, pageSize);
						/*获得数据完整性*/
						for (DynamicItem dynamicItem : ret) {
							getDynamicParts(db, dynamicItem);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						db.close();
					}
				}catch(SQLiteException e){
					e.printStackTrace();
				}catch(Exception e){
					UMengHelper.reportError(mContext, e.getMessage());
				}
			}
		return ret;
	}
	
	/***
	 * 获取某个班级的动态列表
	 * @param startIndex
	 * @param pageSize
	 * @param classId
	 * @return
	 */
	public ArrayList<DynamicItem> getDynamicList(int startIndex, int pageSize, int classId){
		ArrayList<DynamicItem> ret = new ArrayList<DynamicItem>();
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// Same paging and completion as the unfiltered list, limited to posts linked
					// to classId.
					ret = dynamicTable.queryDynamicList(db, startIndex, pageSize, classId);
					/*获得数据完整性*/
					for (DynamicItem dynamicItem : ret) {
						getDynamicParts(db, dynamicItem);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
		      }catch(SQLiteException e){
		    	  e.printStackTrace();
		      }catch(Exception e){
		    	  UMengHelper.reportError(mContext, e.getMessage());
		      }
		}
		return ret;
	}
	
	/**
	 * 
	 * @param classIds - 班级id字符串，用","分隔
	 * @param startIndex
	 * @param pageSize
	 * @return
	 */
	public ArrayList<DynamicItem> getDynamicListOfClassId(String classIds, int startIndex, int pageSize){
		ArrayList<DynamicItem> ret = new ArrayList<DynamicItem>();
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// classIds is a comma-separated id string passed through to the table query;
					// the result is completed the same way as the other list methods.
					ret = dynamicTable.queryDynamicListOfClassId(db, classIds, startIndex, pageSize);
					/*获得数据完整性*/
					for (DynamicItem dynamicItem : ret) {
						getDynamicParts(db, dynamicItem);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
		      }catch(SQLiteException e){
		    	  e.printStackTrace();
		      }catch(Exception e){
		    	  UMengHelper.reportError(mContext, e.getMessage());
		      }
		}
		return ret;
	}

	
	/***
	 * 更改动态Id
	 * @param oldId
	 * @param newId
	 */
	public void updateDyamicId(int oldId, int newId, String date, String loginName){
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// A null or empty login name is stored as an empty string.
					if(TextUtils.isEmpty(loginName)){
						loginName = "";
					}
					// All four id rewrites share this transaction, so a failure in any of them
					// leaves every table under oldId.
					int v = dynamicTable.updateID(db, oldId, newId, date, loginName);
					// The image, video and class-link updateID calls run inside this log expression.
					// Removing the log line would leave those rows under the old id.
					Helper.log("updateDynamicId: " + v + ", " + imageTable.updateID(db, oldId, newId)
							+ ", " + videoTable.updateID(db, oldId, newId)
							+ ", " + dynamicCategory.updateID(db, oldId, newId));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
		      }catch(SQLiteException e){
		    	  e.printStackTrace();
		      }catch(Exception e){
		    	  UMengHelper.reportError(mContext, e.getMessage());
		      }
		}
	}
	
	/**
	 * 获取比数据库中最小的动态Id再小1的Id
	 * 如果最小Id不小于0，就返回-1
	 * @return
	 */
	public int getMinDynamicId(){
		// Stays 0 if the query throws, which the mapping below turns into -1.
		int minID = 0;
		synchronized (dbLock) {
		      SQLiteDatabase db = null;
		      try{
					db = databaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						minID = dynamicTable.getMinDynamicId(db);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						db.close();
					}
		      }catch(SQLiteException e){
		    	  e.printStackTrace();
		      }catch(Exception e){
		    	  UMengHelper.reportError(mContext, e.getMessage());
		      }
			}
		// Example: a stored minimum of -3 gives -4, while a minimum of 0 or 5 gives -1, so the
		// result is always negative and below every negative id already stored.
		minID = minID < 0 ? (minID - 1) : -1;
		return minID;
	}

	/***
	 * 先解析visibleRange，得到classId，
	 * 再插入数据库
	 * @param db
	 * @param dynamicId
	 * @param visibleRange
	 */
	private void insertClassInfo(SQLiteDatabase db, int dynamicId, String visibleRange){
		// Example: "3,8" gives two links, (3, id) and (8, id). A null range throws here, and the
		// caller's transaction rolls back.
		String[] classIds = visibleRange.split(",");
		for (int i=0;i < classIds.length;i ++) {
			String classId = classIds[i];
			if (!dynamicCategory.isExist(db,classId,dynamicId)){
				dynamicCategory.insert(db,classId,dynamicId);
			}
		}
	}

}
