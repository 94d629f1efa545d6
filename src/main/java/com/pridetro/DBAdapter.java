/*
 * Manages a prebuilt SQLite database, PPD.sqlite, that ships in the app assets and holds Facebook
 * and Twitter share flags. getDBAdapterInstance returns one shared instance. createDataBase copies
 * the asset into the app's databases folder when no file opens there. openDataBase must run before
 * any query, update or insert, because those use myDataBase, which stays null until then. The
 * update methods each change only the row with rowid 1 and report errors as a toast instead of
 * throwing.
 */
package com.pridetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBAdapter extends SQLiteOpenHelper {
	
	/**
	 * Single shared instance; it is built with the first Context passed in, and later contexts are
	 * ignored.
	 */
	private static DBAdapter mDBConnection = null;
//	database path to device os
	private static String DB_PATH = "";
	//Database Name
	private static final String DB_NAME="PPD.sqlite";
	//Table user info
	//userid, points, dateandtime, facebookshare, twittershare
	private static String DB_USERID = "userid";
	private static String DB_POINTS = "points";
	private static String DATE_TIME = "dateandtime";
	private static String FB_SHARE = "facebookshare";
	private static String TW_SHARE = "twittershare";
	
	private static String DB_ROWID = "rowid";
	private static String DB_TABLE = "facebook_twittershare_dateandtime";
		 
	private SQLiteDatabase myDataBase; 
	private final Context myContext;

	
private DBAdapter(Context context) {
	super(context, DB_NAME, null, 1);// database version 1
	// DB_PATH is static and set here from the package name, so checkDataBase, copyDataBase and
	// openDataBase all use this folder.
	DB_PATH="/data/data/"+context.getApplicationContext().getPackageName()+"/databases/";
	this.myContext = context;
}

public static synchronized DBAdapter getDBAdapterInstance(Context context) {
    if (mDBConnection == null) {
        mDBConnection = new DBAdapter(context);
    }
    return mDBConnection;
}	

public void createDataBase() throws IOException {
    boolean dbExist = checkDataBase();
    
    if(!dbExist){
    		// creates the empty database file that the asset copy overwrites
    		this.getReadableDatabase();
    try {
		copyDataBase();
	} catch (IOException e) {
		
		// A failed copy becomes an Error rather than an IOException, so callers that catch
		// IOException do not catch it.
		throw new Error("Error copying database");
	}
    }
}

	private boolean checkDataBase(){
    	  SQLiteDatabase checkDB = null;
    	 try{
    		  String myPath = DB_PATH + DB_NAME;
    		  // Opening read-only is the existence test: a throw means there is no usable file,
    		  // and the null checkDB then yields false.
    		  checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	   }catch(SQLiteException e){
    	   //database doesn't exist yet.
    	   }
    	   if(checkDB != null){
    	       checkDB.close();
    	   }
    	 
    	   return checkDB != null ? true : false;
    	 }	


private void copyDataBase() throws IOException{
	//Open your local db as the input stream
	    	  InputStream myInput = myContext.getAssets().open(DB_NAME);
	    	 //Path to the just created empty db
	    	  String outFileName = DB_PATH + DB_NAME;
	    	 //Open the empty db as the output stream
	    	  OutputStream myOutput = new FileOutputStream(outFileName);
	    	 //transfer bytes from the inputfile to the outputfile
	    	  byte[] buffer = new byte[1024];
	    	  int length;
	    	  // Copies up to 1024 bytes at a time until read reports the end of the asset.
	    	  while ((length = myInput.read(buffer))>0){
	    	    myOutput.write(buffer, 0, length);
	    	  }
	    	  //Close the streams
	    	  myOutput.flush();
	    	  myOutput.close();
	    	  myInput.close();

}

public void openDataBase() throws SQLException{
	//Open the database
    String myPath = DB_PATH + DB_NAME;
    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    
}


@Override
public synchronized void close() {
 
    // Closes the handle from openDataBase first, then anything the helper itself opened.
    if(myDataBase != null)
        myDataBase.close();
    
    super.close();
 
} 


	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}


@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	
} 



/**
 * Returns every row with the six listed columns in no set order; the caller must close the Cursor.
 */
public Cursor getShare_info() {
	return myDataBase.query(DB_TABLE, new String[] {"rowid ","userid","points","dateandtime","facebookshare","twittershare"}, null, null, null, null, null);

}


public void updateentry(String ShareAt, String Date) throws SQLException {

	try{
		ContentValues cvupdate = new ContentValues();
	// Matching is case-sensitive: only "FaceBook" or "Twitter" sets a flag to 1 and stores the
	// date, so "facebook" sets nothing.
	if(ShareAt.equals("FaceBook")){
		cvupdate.put(FB_SHARE, 1);
		cvupdate.put(DATE_TIME, Date);
	}else if (ShareAt.equals("Twitter")){
		cvupdate.put(TW_SHARE, 1);
		cvupdate.put(DATE_TIME, Date);
	}
	// Only the row with rowid 1 changes; if that row is absent, nothing is updated.
	myDataBase.update(DB_TABLE,cvupdate, DB_ROWID +"="+ 1, null);
		}catch(Exception e){
	Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show();
	
}	
}




/**
 * Works like updateentry but clears the chosen flag to 0, still recording the date.
 */
public void updateentryifcancel(String ShareAt, String Date) throws SQLException {

	try{
		ContentValues cvupdate = new ContentValues();
	if(ShareAt.equals("FaceBook")){
		cvupdate.put(FB_SHARE, 0);
		cvupdate.put(DATE_TIME, Date);
	}else if (ShareAt.equals("Twitter")){
		cvupdate.put(TW_SHARE, 0);
		cvupdate.put(DATE_TIME, Date);
	}
	myDataBase.update(DB_TABLE,cvupdate, DB_ROWID +"="+ 1, null);
		}catch(Exception e){
	Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show();
	
}	
}


/**
 * Sets the chosen flag to 1 and leaves dateandtime as it was.
 */
public void updatewithoutdate(String ShareAt) throws SQLException {

	try{
		ContentValues cvupdate = new ContentValues();
		if(ShareAt.equals("FaceBook")){
			cvupdate.put(FB_SHARE, 1);
		}else if (ShareAt.equals("Twitter")){
			cvupdate.put(TW_SHARE, 1);
		}
	myDataBase.update(DB_TABLE,cvupdate, DB_ROWID +"="+ 1, null);
	}catch(Exception e){
	Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show();
}	
}


public void updatewithoutdateidcancel(String ShareAt) throws SQLException {

	try{
		ContentValues cvupdate = new ContentValues();
		if(ShareAt.equals("FaceBook")){
			cvupdate.put(FB_SHARE, 0);
		}else if (ShareAt.equals("Twitter")){
			cvupdate.put(TW_SHARE, 0);
		}
	myDataBase.update(DB_TABLE,cvupdate, DB_ROWID +"="+ 1, null);
	}catch(Exception e){
	Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show();
}	
}



/**
 * Clears both share flags of row 1 in one update and keeps the stored date.
 */
public void reset() throws SQLException {

	try{
		ContentValues cvupdate = new ContentValues();
		cvupdate.put(FB_SHARE, 0);
		cvupdate.put(TW_SHARE, 0);

	myDataBase.update(DB_TABLE,cvupdate, DB_ROWID +"="+ 1, null);
	
	}catch(Exception e){
	Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show();
}	
}





public long createntry(int userid, int points, String dateandtime, int facebookshare, int twittershare     ) {
	ContentValues cv = new ContentValues();
	cv.put(DB_USERID, userid);
	cv.put(DB_POINTS, points);
	cv.put(DATE_TIME, dateandtime);
	cv.put(FB_SHARE, facebookshare);
	cv.put(TW_SHARE, twittershare);
				
	// Returns the new row id, or -1 if SQLite rejects the insert.
	return myDataBase.insert(DB_TABLE, null, cv);
 
}


}// this for DBAdapter class
