package com.qualaria.playmusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.model.SearchItem;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.model.Song2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: saved songs, the play history (with play counts) and the search
 * keywords, and the way into the play queue. One instance per process.
 */
public class PlayerSession extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "playmusic.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SAVED = "saved_songs";
    private static final String TABLE_HISTORY = "play_history";
    private static final String TABLE_KEYWORDS = "keywords";

    private static final String CREATE_SAVED = "CREATE TABLE " + TABLE_SAVED + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, song_id TEXT UNIQUE, title TEXT, author TEXT, "
            + "path TEXT, url TEXT, album TEXT, genre TEXT, duration INTEGER, cached INTEGER, song_index INTEGER)";
    private static final String CREATE_HISTORY = "CREATE TABLE " + TABLE_HISTORY + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT UNIQUE, title TEXT, artist TEXT, "
            + "album_art TEXT, data_path TEXT, art_url TEXT, status INTEGER, source_type INTEGER, "
            + "play_count INTEGER, played_at INTEGER)";
    private static final String CREATE_KEYWORDS = "CREATE TABLE " + TABLE_KEYWORDS + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE)";

    private static PlayerSession instance;

    private Context context;

    private PlayerSession(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized PlayerSession getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSession(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SAVED);
        db.execSQL(CREATE_HISTORY);
        db.execSQL(CREATE_KEYWORDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEYWORDS);
        onCreate(db);
    }

    // Saved songs and queue

    /**
     * Saves a song to the library; saving the same song id again replaces the old row. Returns
     * the row id, or -1 on failure.
     */
    public long saveSong(Song song) {
        return getWritableDatabase().insertWithOnConflict(TABLE_SAVED, null, songValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds a song to the queue MusicService plays: queue mode 3 (play next) right after the
     * current song, any other mode at the end. Returns its place in the queue, or -1 on failure.
     */
    public long addSong(Song song) {
        int position = song.getQueueMode() == 3
                ? Math.min(PlayQueue.currentIndex + 1, PlayQueue.songs.size()) : PlayQueue.songs.size();
        PlayQueue.songs.add(position, Song2.from(song));
        return position;
    }

    public ArrayList<Song> getSavedSongs() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_SAVED + " ORDER BY _id", null);
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            songs.add(readSong(cursor));
        }
        cursor.close();
        return songs;
    }

    /**
     * Empties the queue and marks every saved song as not cached.
     */
    public void clearSession() {
        PlayQueue.songs.clear();
        ContentValues values = new ContentValues();
        values.put("cached", 0);
        getWritableDatabase().update(TABLE_SAVED, values, null, null);
    }

    // Play history

    /**
     * Stores the song's status in the play history, adding the song (with no plays) when it is
     * not there yet.
     */
    public void save(Song2 song) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", song.getStatus());
        if (db.update(TABLE_HISTORY, values, "song_id = ?", new String[]{song.getSongId()}) == 0) {
            values = historyValues(song);
            values.put("play_count", 0);
            db.insert(TABLE_HISTORY, null, values);
        }
    }

    /**
     * Records a play: stores the song's current details and adds one to its play count.
     */
    public void addToHistory(Song2 song) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{song.getSongId()};
        ContentValues values = historyValues(song);
        if (db.update(TABLE_HISTORY, values, "song_id = ?", args) == 0) {
            values.put("play_count", 1);
            db.insert(TABLE_HISTORY, null, values);
        } else {
            db.execSQL("UPDATE " + TABLE_HISTORY + " SET play_count = play_count + 1 WHERE song_id = ?", args);
        }
    }

    /**
     * Played songs, the most recent first.
     */
    public ArrayList<Song> getHistorySongs() {
        return readHistory(getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_HISTORY + " ORDER BY played_at DESC, _id DESC", null));
    }

    /**
     * One page of the most played songs (songs with no plays left out).
     */
    public ArrayList<Song> getTopSongs(int offset, int limit) {
        return readHistory(getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_HISTORY + " WHERE play_count > 0"
                        + " ORDER BY play_count DESC, played_at DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)}));
    }

    public void clearHistory() {
        getWritableDatabase().delete(TABLE_HISTORY, null, null);
    }

    /**
     * Sets every play count back to 0 and returns the number of rows changed.
     */
    public int getResetScoreId() {
        ContentValues values = new ContentValues();
        values.put("play_count", 0);
        return getWritableDatabase().update(TABLE_HISTORY, values, null, null);
    }

    // Search keywords

    /**
     * Stores a keyword as the newest one and tells the search list to reload.
     */
    public void addKeyword(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        // Replacing gives a repeated keyword a new row id, so it moves to the top
        db.insertWithOnConflict(TABLE_KEYWORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        Intent intent = new Intent("com.qualaria.playmusic.broadcast.ACTION_UPDATE_KEY_SEARCH");
        intent.putExtra("com.qualaria.playmusic.broadcast.VALUE_UPDATE_KEY_SEARCH", keyword);
        context.sendBroadcast(intent);
    }

    /**
     * Keyword history, the newest first.
     */
    public List<SearchItem> getHistory() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT keyword FROM " + TABLE_KEYWORDS + " ORDER BY _id DESC", null);
        ArrayList<SearchItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(new SearchItem(cursor.getString(0)));
        }
        cursor.close();
        return items;
    }

    public void removeHistory(String keyword) {
        getWritableDatabase().delete(TABLE_KEYWORDS, "keyword = ?", new String[]{keyword});
    }

    /**
     * Removes every keyword and tells the search list to reload.
     */
    public void clearKeywords() {
        getWritableDatabase().delete(TABLE_KEYWORDS, null, null);
        context.sendBroadcast(new Intent("com.qualaria.playmusic.broadcast.ACTION_UPDATE_KEY_SEARCH"));
    }

    /**
     * The number of keywords stored.
     */
    public int getCleanKeySearchId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_KEYWORDS, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // Row mapping

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("song_id", song.getSongId());
        values.put("title", song.getTitle());
        values.put("author", song.getAuthor());
        values.put("path", song.getPath());
        values.put("url", song.getUrl());
        values.put("album", song.getAlbum());
        values.put("genre", song.getGenre());
        values.put("duration", song.getDuration());
        values.put("cached", song.isCached() ? 1 : 0);
        values.put("song_index", song.getIndex());
        return values;
    }

    private Song readSong(Cursor cursor) {
        Song song = new Song();
        song.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        song.setSongId(cursor.getString(cursor.getColumnIndexOrThrow("song_id")));
        song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        song.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
        song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
        song.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
        song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
        song.setCached(cursor.getInt(cursor.getColumnIndexOrThrow("cached")) == 1);
        song.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("song_index")));
        return song;
    }

    /**
     * The history columns of a song, with the play time set to now.
     */
    private ContentValues historyValues(Song2 song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getSongId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album_art", song.getAlbumArt());
        values.put("data_path", song.getDataPath());
        values.put("art_url", song.getArtUrl());
        values.put("status", song.getStatus());
        values.put("source_type", song.getSourceType());
        values.put("played_at", System.currentTimeMillis());
        return values;
    }

    /**
     * Reads history rows as songs and closes the cursor.
     */
    private ArrayList<Song> readHistory(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song2 song = new Song2();
            song.setSongId(cursor.getString(cursor.getColumnIndexOrThrow("song_id")));
            song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            song.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
            song.setAlbumArt(cursor.getString(cursor.getColumnIndexOrThrow("album_art")));
            song.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow("data_path")));
            song.setArtUrl(cursor.getString(cursor.getColumnIndexOrThrow("art_url")));
            song.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("source_type")));
            songs.add(song.toSong());
        }
        cursor.close();
        return songs;
    }
}
