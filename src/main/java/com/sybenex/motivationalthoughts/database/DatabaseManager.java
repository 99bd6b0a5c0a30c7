/*
 * Keeps a local SQLite copy of posts in one table and lets callers save posts and search them by
 * description text. insertNewPost writes one Post per call and replaces any stored row with the
 * same post id. searchPost reads matching rows back into Post objects by column position.
 * reCreatePostTable drops and rebuilds the table to empty it. The table layout is written out
 * twice, in onCreate and reCreatePostTable, and searchPost's column indexes depend on that same
 * order, so all three must change together.
 */
package com.sybenex.motivationalthoughts.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sybenex.motivationalthoughts.model.Post;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {

    public static final String TAG = "DatabaseManager";

    // Database variables
    private static final String DB_NAME = "motivationalthoughts.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file; raising
     * it runs onUpgrade, which here only logs, so the table is left as it was.
     */
    private static final int DB_VERSION = 1;
    private Context context;

    // Table & it's column names for all post
    private static final String TBL_POST = "tbl_post";
    private static final String COL_POST_ID = "post_id";
    private static final String COL_POST_DATE = "post_date";
    private static final String COL_DESC = "post_desc";
    private static final String COL_IMG_URL = "img_url";
    private static final String COL_POST_TYPE = "post_type";
    private static final String COL_POSTED_BY_UID = "posted_by_uid";
    private static final String COL_POSTED_BY = "posted_by";
    private static final String COL_TOTAL_LIKES = "total_likes";
    private static final String COL_TOTAL_COMMENTS = "total_comments";
    private static final String COL_IS_LIKED = "is_liked";
    private static final String COL_IS_COMMENTED = "is_commented";

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tbl_post
        try {
            // LONG contains none of SQLite's type keywords, so post_id gets NUMERIC affinity and
            // is an ordinary unique key rather than the rowid alias; that uniqueness is what lets
            // insertNewPost replace an existing post.
            String sql = "CREATE TABLE " + TBL_POST +
                    "(" + COL_POST_ID + " LONG PRIMARY KEY NOT NULL, " +
                    COL_POST_DATE + " TEXT, " +
                    COL_DESC + " TEXT, " +
                    COL_IMG_URL + " TEXT, " +
                    COL_POST_TYPE + " TEXT, " +
                    COL_POSTED_BY_UID + " TEXT, " +
                    COL_POSTED_BY + " TEXT, " +
                    COL_TOTAL_LIKES + " INTEGER, " +
                    COL_TOTAL_COMMENTS + " INTEGER, " +
                    COL_IS_LIKED + " INTEGER, " +
                    COL_IS_COMMENTED + " INTEGER)";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: Executed");
    }

    /* New Post Insert */
    public long insertNewPost (Post post){
        // Stays 0 when building or inserting throws; otherwise it takes insertWithOnConflict's
        // result, which is the new row id, or -1 on failure.
        long isEntry = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_POST_ID, post.getPostId());
            contentValues.put(COL_POST_DATE, post.getDate());
            contentValues.put(COL_DESC, post.getDesc());
            contentValues.put(COL_IMG_URL, post.getImgUrl());
            contentValues.put(COL_POST_TYPE, post.getPostType());
            contentValues.put(COL_POSTED_BY_UID, post.getPostedByUid());
            contentValues.put(COL_POSTED_BY, post.getPostedBy());
            contentValues.put(COL_TOTAL_LIKES, post.getTotalLikes());
            contentValues.put(COL_TOTAL_COMMENTS, post.getTotalComments());
            contentValues.put(COL_IS_LIKED, post.getIsLiked());
            contentValues.put(COL_IS_COMMENTED, post.getIsCommented());
            // CONFLICT_REPLACE deletes the row already holding this post_id and inserts the new
            // values, so saving a post again refreshes its counts and flags instead of failing.
            isEntry = db.insertWithOnConflict(TBL_POST, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        db.close();
        return isEntry;
    }

    /**
     * Returns every stored post whose description contains str anywhere, or an empty list when
     * nothing matches or the query fails.
     */
    public ArrayList<Post> searchPost (String str) {
        // Temp arraylist to store post (like: one with all 'str' in post desc.) from database and return to the caller
        ArrayList<Post> postList = new ArrayList<Post>();

        // Query
        String strSQLquery = "SELECT  * FROM " +
                TBL_POST + "  WHERE " + COL_DESC + " LIKE ?";

        // Closes db automatically
        try (SQLiteDatabase db = getReadableDatabase()) {
            // The % on both sides makes LIKE a substring match, so "win" matches "Winners never
            // quit"; SQLite ignores case only for ASCII letters, and any % or _ inside str also
            // acts as a wildcard.
            Cursor cursor = db.rawQuery(strSQLquery, new String[]{"%" + str + "%"}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Post post = new Post();
                        // Indexes 0 to 10 follow the declared column order; post_id and the two
                        // counts are read with getString, which returns stored numbers in text
                        // form.
                        post.setPostId(cursor.getString(0));
                        post.setDate(cursor.getString(1));
                        post.setDesc(cursor.getString(2));
                        post.setImgUrl(cursor.getString(3));
                        post.setPostType(cursor.getString(4));
                        post.setPostedByUid(cursor.getString(5));
                        post.setPostedBy(cursor.getString(6));
                        post.setTotalLikes(cursor.getString(7));
                        post.setTotalComments(cursor.getString(8));
                        post.setIsLiked(cursor.getInt(9));
                        post.setIsCommented(cursor.getInt(10));
                        postList.add(post);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return postList;
    }

    /**
     * Empties the post table by dropping and recreating it; the two steps sit in separate try
     * blocks so a failed drop is logged and the create still runs.
     */
    public void reCreatePostTable(){
        try {
            String sql = "DROP TABLE IF EXISTS " + TBL_POST;
            getWritableDatabase().execSQL(sql);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        try {
            // Must match the statement in onCreate, because tables made here and on first install
            // are read by the same index-based code.
            String sql = "CREATE TABLE " + TBL_POST +
                    "(" + COL_POST_ID + " LONG PRIMARY KEY NOT NULL, " +
                    COL_POST_DATE + " TEXT, " +
                    COL_DESC + " TEXT, " +
                    COL_IMG_URL + " TEXT, " +
                    COL_POST_TYPE + " TEXT, " +
                    COL_POSTED_BY_UID + " TEXT, " +
                    COL_POSTED_BY + " TEXT, " +
                    COL_TOTAL_LIKES + " INTEGER, " +
                    COL_TOTAL_COMMENTS + " INTEGER, " +
                    COL_IS_LIKED + " INTEGER, " +
                    COL_IS_COMMENTED + " INTEGER)";
            getWritableDatabase().execSQL(sql);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }
}
