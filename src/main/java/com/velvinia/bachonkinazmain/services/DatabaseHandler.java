/*
 * Stores two local lists of videos in SQLite: favourites, and resume entries that also keep a
 * playback position. Each method opens the database, runs one query or change, and reports failure
 * by returning false, 0 or an empty list instead of throwing. The tables have no key or unique
 * constraint on video_id, so one id can appear in several rows. Every insert and update writes
 * added_date. Listing reads that column newest-first, and replaceResumeVideo reads it oldest-first
 * to choose which row to overwrite.
 */
package com.velvinia.bachonkinazmain.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvinia.bachonkinazmain.entities.VideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop both tables, which loses all saved favourites and
     * resume positions.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "rasant_sindhi_drama";
    private static final String TABLE_RESUME = "resume";
    private static final String TABLE_FAVOURITE = "favourite";
    /**
     * added_date is stored as text in this format. ORDER BY on it compares the strings character
     * by character, which is time order for this format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: the list methods read rows by index, with 0 as video_id, 1 as
        // title, 2 as url and, for resume, 3 as play_time.
        String CREATE_FAVOURITE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE +
                "(video_id TEXT, video_title TEXT, video_url TEXT, added_date TEXT)";
        db.execSQL(CREATE_FAVOURITE_TABLE);
        String CREATE_RESUME_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RESUME +
                "(video_id TEXT, video_title TEXT, video_url TEXT, play_time INTEGER, added_date TEXT)";
        db.execSQL(CREATE_RESUME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables whatever the old and new versions are, then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESUME);
        onCreate(db);
    }

    //here is from favourite table
    public boolean isFavourite(String videoId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String columns[] = {"video_id"};
            String where = "video_id=?";
            String whereArgs[] = {videoId};
            // The limit of "1" stops at the first match; one matching row is enough for true.
            Cursor cursor = db.query(TABLE_FAVOURITE, columns, where, whereArgs, null, null, null, "1");
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    //this is resume table
    public int isResume(String videoId) {
        // Returns the play_time of the first matching row. A missing row, an error and a stored
        // position of 0 all return 0, and callers cannot tell them apart.
        try {
            SQLiteDatabase db = getReadableDatabase();
            String columns[] = {"play_time"};
            String where = "video_id=?";
            String whereArgs[] = {videoId};
            Cursor cursor = db.query(TABLE_RESUME, columns, where, whereArgs, null, null, null, "1");
            if (cursor.moveToFirst()) {
                int playTime = cursor.getInt(0);
                cursor.close();
                return playTime;
            } else {
                cursor.close();
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean updateResumeVideo(String videoId, int positionVideo) {
        try {
            Calendar c = Calendar.getInstance();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("play_time", positionVideo);
            values.put("added_date", sdf.format(c.getTime()));
            // Only changes rows that already exist, and every row with this id is changed. If no
            // row matches, nothing changes and true is still returned.
            db.update(TABLE_RESUME, values, "video_id = ?", new String[]{videoId});
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Overwrites the oldest resume entry with the given video
    public boolean replaceResumeVideo(VideoItem videoItem) {
        try {
            Calendar c = Calendar.getInstance();
            SQLiteDatabase db = this.getReadableDatabase();
            String orderBy = "added_date ASC";
            // The oldest entry is the smallest added_date string. When dates tie, the row that
            // SQLite returns first is chosen.
            String query = "SELECT video_id FROM " + TABLE_RESUME + " ORDER BY " + orderBy + " LIMIT 1";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                String oldestVideoId = cursor.getString(0);
                cursor.close();
                db.close();
                // The read handle is closed and a writable one is opened before the overwrite.
                db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("video_id", videoItem.getId());
                values.put("video_title", videoItem.getTitle());
                values.put("video_url", videoItem.getThumbnailURL());
                values.put("play_time", videoItem.getPlayTime());
                values.put("added_date", sdf.format(c.getTime()));
                // Keyed on the old id, so every row sharing that id gets the new video's values.
                db.update(TABLE_RESUME, values, "video_id = ?", new String[]{oldestVideoId});
            } else {
                // On an empty table nothing is replaced, yet the method still returns true.
                cursor.close();
            }
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addIntoFavourite(VideoItem videoItem) {
        try {
            Calendar c = Calendar.getInstance();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("video_id", videoItem.getId());
            values.put("video_title", videoItem.getTitle());
            values.put("video_url", videoItem.getThumbnailURL());
            values.put("added_date", sdf.format(c.getTime()));
            // There is no existence check here, so adding the same id twice stores two rows;
            // isFavourite is the test for presence. The true result only means no exception was
            // thrown; the row id that insert returns is not checked.
            db.insert(TABLE_FAVOURITE, null, values);
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addIntoResume(VideoItem videoItem) {
        try {
            Calendar c = Calendar.getInstance();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("video_id", videoItem.getId());
            values.put("video_title", videoItem.getTitle());
            values.put("video_url", videoItem.getThumbnailURL());
            values.put("play_time", videoItem.getPlayTime());
            values.put("added_date", sdf.format(c.getTime()));
            // Like addIntoFavourite, this inserts with no duplicate check.
            db.insert(TABLE_RESUME, null, values);
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeFromFavourite(String videoId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every favourite row that has this id.
            db.delete(TABLE_FAVOURITE, "video_id= ?", new String[]{videoId});
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<VideoItem> getAllFavouriteVideos() {
        List<VideoItem> videoItems = new ArrayList<>();
        try {
            String orderBy = "added_date DESC";
            // SELECT * depends on the column order set in onCreate for the index reads below.
            String query = "SELECT * FROM " + TABLE_FAVOURITE + " ORDER BY " + orderBy;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(cursor.getString(0));
                    videoItem.setTitle(cursor.getString(1));
                    videoItem.setThumbnailURL(cursor.getString(2));
                    videoItems.add(videoItem);
                } while (cursor.moveToNext());
            }
            // If an exception occurs partway through, the rows read so far are still returned.
            cursor.close();
        } catch (Exception e) {

        }
        return videoItems;
    }

    public List<VideoItem> getAllResumeVideos() {
        List<VideoItem> videoItems = new ArrayList<>();
        try {
            String orderBy = "added_date DESC";
            String query = "SELECT * FROM " + TABLE_RESUME + " ORDER BY " + orderBy;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(cursor.getString(0));
                    videoItem.setTitle(cursor.getString(1));
                    videoItem.setThumbnailURL(cursor.getString(2));
                    // Index 3 is play_time in the resume table's column order.
                    videoItem.setPlayTime(cursor.getInt(3));
                    videoItems.add(videoItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return videoItems;
    }

    public int getFavouriteCount() {
        try {
            // Count(*) always returns exactly one row, so the zero fallback below only covers an
            // unexpected empty cursor.
            String query = "SELECT Count(*) FROM " + TABLE_FAVOURITE;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            }
            cursor.close();
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getResumeCount() {
        try {
            String query = "SELECT Count(*) FROM " + TABLE_RESUME;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            }
            cursor.close();
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
