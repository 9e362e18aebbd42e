/*
 * Keeps one SQLite connection, to the database named in DBDef, for the whole process and wraps the
 * saved-file table. Rows are added with insertVideo, changed or removed by file name, and read
 * back per save type by getVideoList as BSLiteVideoData objects. Each data operation catches its
 * own exceptions and only prints them, so failures do not reach the caller.
 */
package com.fenvalix.bsdrive.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BSDriveDBHelper extends SQLiteOpenHelper {
	private SQLiteDatabase	mDB         = null;
	private static BSDriveDBHelper sDBHelper = null;
	
    /**
     * 데이터 베이스 오픈
     * @param   context Context
     * @throws  SQLiteException
     */
    protected BSDriveDBHelper(Context context) throws SQLiteException {
    	super(context, DBDef.DB_NAME, null, DBDef.DB_VERSION);
    	
        try {
            // Opening the database here triggers onCreate on first run. If the writable open
            // throws SQLiteException, the helper falls back to a readable handle.
            mDB = super.getWritableDatabase();
        } catch (SQLiteException e) {
        	e.printStackTrace();
            mDB = super.getReadableDatabase();
        }
    }
    
    /**
     * The first caller's context builds the helper for the life of the process, and later contexts
     * are ignored.
     */
    public synchronized static BSDriveDBHelper getInstance(Context context) {
		if(sDBHelper == null) {
			sDBHelper = new BSDriveDBHelper(context);
		}
		
		return sDBHelper;
	}
    

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so a table added to this array
		// appears only in new databases.
		String[] tableCreationSQL = {
										DBDef.getCreateSaveFileInfoTable(),
									};
		
		for(int idx=0; idx<tableCreationSQL.length; idx++){
			db.execSQL(tableCreationSQL[idx]);
		}
	}

	/**
	 * The method is empty, so raising DB_VERSION leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Any exception is caught and logged; the caller gets no sign of a failed insert.
	 */
	public void insertVideo(int type, String name, int size, int isLock){
		ContentValues value = new ContentValues();
		try{
			value.put(DBDef.SAVE_TYPE, type) ;
			value.put(DBDef.SAVE_FILE_NAME, name);
			value.put(DBDef.SAVE_FILE_ISLOCK, isLock);
			value.put(DBDef.SAVE_FILE_SIZE, size);
			mDB.insert(DBDef.TBL_BSLITE_FILE_INFO, null, value);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void updateLock(String name, int lock){
		try{
			ContentValues value = new ContentValues();
			value.put(DBDef.SAVE_FILE_ISLOCK, lock);
			String where = DBDef.SAVE_FILE_NAME + " = ?";
			// Matches by file name, so every row sharing that name gets the new lock value, and an
			// unknown name updates nothing.
			mDB.update(DBDef.TBL_BSLITE_FILE_INFO, value, where, new String[] { name }) ;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteVideo(String name){
		try{
			String where = DBDef.SAVE_FILE_NAME + " = ?" ;
			// Removes every row whose name matches, not just one.
			mDB.delete(DBDef.TBL_BSLITE_FILE_INFO, where, new String[] { name }) ;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    public ArrayList<BSLiteVideoData> getVideoList(int type){
		Cursor cursor = null;
		 // 저장 파일 정보 테이블 조회
		String[] columns = {
								DBDef.SAVE_TYPE,
								DBDef.SAVE_FILE_NAME,
								DBDef.SAVE_FILE_ISLOCK,
								DBDef.SAVE_FILE_SIZE,
		};
		
		ArrayList<BSLiteVideoData> dateList = new  ArrayList<BSLiteVideoData>();
		
		// 파라미터 생성
		String wh = DBDef.SAVE_TYPE + " == ?";
		String[] wh_args = {
							""+type,
		};

		// Sorts names in descending text order.
		final String orderby = DBDef.SAVE_FILE_NAME + " DESC";
		
		try 
		{
			cursor = mDB.query(	DBDef.TBL_BSLITE_FILE_INFO,
					columns, 
					wh, 
					wh_args, 
					null, 
					null, 
					orderby);
			
			if( cursor != null && cursor.getCount() > 0 )
			{
				while( cursor.moveToNext() )
				{
					BSLiteVideoData data = new BSLiteVideoData();
					// Indexes 0 to 3 follow the order of the columns array above, so reorder both
					// together. An error midway returns the rows read so far.
					data.setType(cursor.getInt(0));
					data.setName(cursor.getString(1));
					data.setIsLock(cursor.getInt(2));
					data.setSize(cursor.getInt(3));
					dateList.add(data);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return dateList;
	}
}
