/*
 * Opens an SQLite database with one table of auto-numbered rows, each holding an image path.
 * addImageDetail appends a row.
 */
package com.misalio.musicbeatvideomaker.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The slides' database: one row for each saved slide image.
 */
public class AssetsDataBaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_IMAGE = "image_detail";
    public static final String COLUMN_PATH = "path";

    public AssetsDataBaseHelper(Context context) {
        // This is version 1. The file is created on the first getWritableDatabase call, which runs
        // onCreate.
        super(context, "mbix_images.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path has no unique constraint, so adding the same path twice gives two rows with
        // different _id values.
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addImageDetail(String path) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        getWritableDatabase().insert(TABLE_IMAGE, null, values);
    }
}
