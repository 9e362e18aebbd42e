/*
 * Names the database, its single table and its columns, and builds the DDL text that
 * BSDriveDBHelper.onCreate executes. DB_VERSION is the version the helper passes to
 * SQLiteOpenHelper.
 */
package com.fenvalix.bsdrive.common.db;

public class DBDef {
	public static final    int    DB_VERSION = 1 ;
    public static final String    DB_NAME     = "bsdrive.db";

    // TABLE
    public static final String    TBL_BSLITE_FILE_INFO   		= "Tbl_Bslite_savefile_info";
    
    // TABLE Columns
    public static final String    _ID         		= "_id";
    public static final String    SAVE_TYPE			= "SaveType";
    public static final String    SAVE_FILE_NAME		= "SaveFileName";
    public static final String    SAVE_FILE_ISLOCK	= "IsLockFile";
    public static final String    SAVE_FILE_SIZE	= "FileSize";
   
    
    public static String getCreateSaveFileInfoTable()
    {
        // _id is filled by AUTOINCREMENT and is not among the columns getVideoList reads. Edits to
        // this text reach only newly created databases.
        return  "create table " + TBL_BSLITE_FILE_INFO + " (" +
                    _ID 		     			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SAVE_TYPE  					+ " INT, " +
                    SAVE_FILE_NAME   			+ " TEXT, " +
                    SAVE_FILE_ISLOCK		 	+ " INT, " +
                    SAVE_FILE_SIZE				+ " INT "+
                ") ";
    }
}
