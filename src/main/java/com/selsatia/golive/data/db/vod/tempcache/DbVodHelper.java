/*
 * Caches video-on-demand listings and per-title details in a local SQLite database and rebuilds
 * the model objects from it. One shared helper comes from getInstance. The put methods flatten a
 * Category list or a VodDetailsResponse into rows across ten tables, linked only by the text
 * columns category_id, vod_id and movie_id. The get methods run one query per table and rebuild
 * the nested objects. Listing data (vod_category, vod, vod_cover) and details data (vod_details
 * and its child tables) are written separately, but getVodDetails reads covers from vod_cover, so
 * a title's covers come back only if its listing was stored.
 */
package com.selsatia.golive.data.db.vod.tempcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsatia.golive.data.model.VideoInfoResponse;
import com.selsatia.golive.data.model.VodDetailsResponse;
import com.selsatia.golive.model.vod.Category;
import com.selsatia.golive.model.vod.Cover;
import com.selsatia.golive.model.vod.Stream;
import com.selsatia.golive.model.vod.StreamType;
import com.selsatia.golive.model.vod.VodShortcut;
import com.selsatia.golive.utils.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class DbVodHelper extends SQLiteOpenHelper {
    private final static String TAG = DbVodHelper.class.getSimpleName();

    private final static String DATABASE_NAME = "VodSelsatiaGoLive.db";
    // Version 2 added offline_consumption to vod_details. onUpgrade holds the matching ALTER, and
    // a fresh install gets the column straight from the create statement.
    private static final int DATABASE_VERSION = 2;

    // Each create statement uses IF NOT EXISTS, so onCreate and the clean methods can run them
    // without checking first. No table has a unique key other than _id, so writing the same
    // category or vod twice adds a second row instead of replacing the first.
    private static final String SQL_CREATE_VOD_CATEGORIES_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS vod_category ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "category_id TEXT, "
                    + "name TEXT, "
                    + "vod_count INTEGER)";

    // Each vod row ties a vod to one category through category_id, so a vod listed in two
    // categories gets one row per category.
    private static final String SQL_CREATE_VODS_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS vod ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "category_id TEXT, "
                    + "vod_id TEXT, "
                    + "title TEXT)";

    // Cover rows are keyed only by vod_id, and both the listing reads and getVodDetails query
    // them.
    private static final String SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS vod_cover ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "vod_id TEXT, "
                    + "cover_id TEXT, "
                    + "uri TEXT, "
                    + "width INTEGER, "
                    + "height INTEGER)";

    // adult_only and offline_consumption hold 1 or 0 as written by putVodDetails. runtime_sec
    // holds whatever integer getRuntime returns.
    private static final String SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS vod_details ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "vod_id TEXT, "
                    + "contego_id TEXT, "
                    + "title TEXT, "
                    + "description TEXT, "
                    + "cast TEXT, "
                    + "director TEXT, "
                    + "producer TEXT, "
                    + "rating TEXT, "
                    + "adult_only INTEGER DEFAULT 0, "
                    + "runtime_sec INTEGER, "
                    + "release_date TEXT, "
                    + "country TEXT, "
                    + "offline_consumption INTEGER DEFAULT 0, "
                    + "writer TEXT)";

    // Links a details vod to the category ids carried in its details response, apart from the
    // listing's vod table.
    private static final String SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS category_ids ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "vod_id TEXT, "
                    + "category_id TEXT)";

    private static final String SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS genres ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "vod_id TEXT, "
                    + "genre TEXT)";

    // One row per stored movie, holding the single DASH stream picked by putMovieInternal. Its
    // movie_id is the key into the subtitles and voices tables.
    private static final String SQL_CREATE_MOVIES_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS movies ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "movie_id TEXT, "
                    + "vod_id TEXT, "
                    + "stream_id TEXT, "
                    + "stream_type TEXT, "
                    + "stream_url TEXT)";

    private static final String SQL_CREATE_TRAILERS_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS trailers ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "trailer_id TEXT, "
                    + "vod_id TEXT, "
                    + "stream_id TEXT, "
                    + "stream_type TEXT, "
                    + "stream_url TEXT)";

    // Subtitles and voices are keyed by movie_id, not vod_id, so the read side reaches them only
    // through a movies row.
    private static final String SQL_CREATE_SUBTITLES_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS subtitles ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "movie_id TEXT, "
                    + "subtitle_lang TEXT)";

    private static final String SQL_CREATE_VOICES_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS voices ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "movie_id TEXT, "
                    + "voice_lang TEXT)";

    // Shared helper, built lazily by getInstance and cleared by closeInstance.
    private static DbVodHelper instance;

    // Double-checked creation: the unlocked test skips the lock once an instance exists, and the
    // test inside the lock keeps two threads that both saw null from building two helpers. The
    // helper keeps the Context of whichever call first creates it.
    public static DbVodHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbVodHelper.class) {
                if (instance == null) {
                    instance = new DbVodHelper(context);
                }
            }
        }

        return instance;
    }

    // Closes the open database and drops the helper, so the next getInstance builds a new one and
    // reopens the file.
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    // Private, so callers go through getInstance. The null cursor factory gives the default
    // cursors.
    private DbVodHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first made. It builds all ten
        // tables, offline_consumption included, so no upgrade step runs afterwards.
        Log.d(TAG, "#onCreate");

        db.execSQL(SQL_CREATE_VOD_CATEGORIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VODS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MOVIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRAILERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_SUBTITLES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOICES_IF_NOT_EXISTS);

        Log.d(TAG, "#onCreate completed");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "#onUpgrade");

        // The ALTER runs only when the target version is 2. A database created at version 2 never
        // reaches onUpgrade, so the column is not added twice.
        if (newVersion == 2) {
            db.execSQL("ALTER TABLE vod_details ADD COLUMN offline_consumption INTEGER DEFAULT 0;");
        }

        Log.d(TAG, "#onUpgrade completed");
    }

    // Writes each category and, through putVodsInternal, its vods and their covers in one
    // transaction, so an exception part way through leaves none of these rows. Rows are appended,
    // not replaced; cleanCategories empties these tables.
    public void putVodCategoriesAndVods(ArrayList<Category> categories) {
        Log.d(TAG, "#putVodCategoriesAndVods()");

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            for (Category category : categories) {
                ContentValues values = new ContentValues();
                values.put("category_id", category.getId());
                values.put("name", category.getName());
                values.put("vod_count", category.getVodCount());
                db.insert("vod_category", null, values);

                // Uses the category's own id as the link, which is the key
                // getVodsByCategoryInternal later queries by.
                putVodsInternal(db, category.getId(), category.getVods());
            }

            // Without this mark, endTransaction rolls back every insert made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Appends one category's vods and covers without a transaction of its own, so each insert
    // commits separately. The vod_category row is not touched, and its stored vod_count stays as
    // it was.
    public void putVodsByCategory(Category category) {
        Log.d(TAG, "#putVodsByCategory()");

        SQLiteDatabase db = getWritableDatabase();
        putVodsInternal(db, category.getId(), category.getVods());
    }

    // Shared by both put paths. The caller supplies the open database and any transaction. An
    // empty list inserts nothing.
    private void putVodsInternal(SQLiteDatabase db, String categoryId, List<VodShortcut> vods) {
        for (VodShortcut vod : vods) {
            ContentValues values = new ContentValues();
            values.put("category_id", categoryId);
            values.put("vod_id", vod.getId());
            values.put("title", vod.getTitle());
            db.insert("vod", null, values);

            // Covers are written under the vod id, not the category. A vod listed in two
            // categories gets its covers written twice, and getVodCovers returns both sets.
            putVodCoversInternal(db, vod.getId(), vod.getCovers());
        }
    }

    // Each cover's resolution is split into width and height columns, and getVodCovers rebuilds
    // the Resolution from them.
    private void putVodCoversInternal(SQLiteDatabase db, String vodId, List<Cover> covers) {
        for (Cover cover : covers) {
            ContentValues values = new ContentValues();
            values.put("vod_id", vodId);
            values.put("cover_id", cover.getId());
            values.put("uri", cover.getUri());
            values.put("width", cover.getResolution().width);
            values.put("height", cover.getResolution().height);
            db.insert("vod_cover", null, values);
        }
    }

    // Returns the vod_count stored from Category.getVodCount, not a count of vod rows. It returns
    // 0 when the category is not stored and the first row's value when the category was stored
    // twice.
    public int getVodsCountByCategory(String categoryId) {
        SQLiteDatabase db = getReadableDatabase();

        int vodCount = 0;

        Cursor cursor = db.query("vod_category", new String[]{"vod_count"}, "category_id=?",
                new String[]{categoryId}, null, null, null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            vodCount = cursor.getInt(cursor.getColumnIndex("vod_count"));
        }

        cursor.close();

        return vodCount;
    }

    // Returns every stored category, each filled with the same page of its own vods. from and
    // limit apply per category: with from 10 and limit 5, every category gets its rows 10 to 14.
    public ArrayList<Category> getVodAndCategories(int from, int limit) {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Category> categories = getVodCategories(db);

        for (Category category : categories) {
            ArrayList<VodShortcut> vodList = getVodsByCategoryInternal(db, category.getId(), from, limit);
            category.setVods(vodList);
        }

        Log.d(TAG, "#getVodAndCategories() -> categories  list size: " + categories.size());

        return categories;
    }

    // Vods are left null here; getVodAndCategories fills them in afterwards.
    private ArrayList<Category> getVodCategories(SQLiteDatabase db) {
        Cursor cursor = db.query("vod_category", null, null, null, null, null, null);

        ArrayList<Category> categories = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("category_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int vodCount = cursor.getInt(cursor.getColumnIndex("vod_count"));
            categories.add(new Category(id, name, null, vodCount));
        }

        cursor.close();

        return categories;
    }

    // Pages through one category's vod rows in query order and loads the covers for each vod it
    // returns.
    private ArrayList<VodShortcut> getVodsByCategoryInternal(SQLiteDatabase db, String categoryId,
                                                             int from, int limit) {
        Cursor cursor = db.query("vod", null, "category_id=?", new String[]{categoryId}, null, null, null);

        ArrayList<VodShortcut> vods = new ArrayList<>(cursor.getCount());

        int index = 0;
        // A fresh cursor sits at position -1, so move(from) leaves it at from-1 and the first
        // moveToNext reads row from. With from 3 it reads rows 3, 4 and so on. If from runs past
        // the end, the cursor stops after the last row and the list comes back empty.
        cursor.move(from);

        // moveToNext is tested before the limit, so after limit rows are read the cursor steps one
        // row further before the loop ends. A limit of 0 or less returns an empty list. Example:
        // with 7 rows, from 5 and limit 5, only rows 5 and 6 are returned.
        while (cursor.moveToNext() && index < limit) {
            index++;

            String vodId = cursor.getString(cursor.getColumnIndex("vod_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            ArrayList<Cover> covers = getVodCovers(db, vodId);

            vods.add(new VodShortcut(vodId, title, covers));
        }

        cursor.close();

        return vods;
    }

    // Opens a readable database and returns one page of this category's vods with their covers,
    // without the category itself.
    public ArrayList<VodShortcut> getVodsByCategory(String categoryId, int from, int limit) {
        SQLiteDatabase db = getReadableDatabase();

        return getVodsByCategoryInternal(db, categoryId, from, limit);
    }

    // Returns an empty list when no covers are stored for the vod.
    private ArrayList<Cover> getVodCovers(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("vod_cover", null, "vod_id=?", new String[]{vodId}, null, null, null);

        ArrayList<Cover> covers = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            String coverId = cursor.getString(cursor.getColumnIndex("cover_id"));
            String uri = cursor.getString(cursor.getColumnIndex("uri"));
            int width = cursor.getInt(cursor.getColumnIndex("width"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            covers.add(new Cover(coverId, uri, new Cover.Resolution(width, height)));
        }

        cursor.close();

        return covers;
    }

    // Stores one details response, with its categories, genres, movie and trailers, under its id
    // in a single transaction, so a failure in any child insert rolls back the whole title.
    // Repeated calls for one id add another set of rows, and getVodDetails reads back the first
    // details row found.
    public void putVodDetails(VodDetailsResponse vodDetailsResponse) {
        Log.d(TAG, "#putVodDetails()");

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("vod_id", vodDetailsResponse.getId());
            values.put("contego_id", vodDetailsResponse.getContegoId());
            values.put("title", vodDetailsResponse.getTitle());
            values.put("description", vodDetailsResponse.getDescription());
            values.put("cast", vodDetailsResponse.getCast());
            values.put("director", vodDetailsResponse.getDirector());
            values.put("producer", vodDetailsResponse.getProducer());
            values.put("rating", vodDetailsResponse.getRating());
            values.put("adult_only", vodDetailsResponse.isAdultOnly() ? 1 : 0);
            values.put("runtime_sec", vodDetailsResponse.getRuntime());
            values.put("release_date", vodDetailsResponse.getReleaseDate());
            values.put("country", vodDetailsResponse.getCountry());
            values.put("writer", vodDetailsResponse.getWriter());
            values.put("offline_consumption", vodDetailsResponse.isOfflineConsumption() ? 1 : 0);

            db.insert("vod_details", null, values);
            // Every child row uses the response id as vod_id, the key getVodDetails queries by.
            putCategoriesInternal(db, vodDetailsResponse.getId(), vodDetailsResponse.getCategories());
            putGenresInternal(db, vodDetailsResponse.getId(), vodDetailsResponse.getGenres());
            putMovieInternal(db, vodDetailsResponse.getId(), vodDetailsResponse.getMovie());
            putTrailersInternal(db, vodDetailsResponse.getId(), vodDetailsResponse.getTrailers());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Each category id becomes its own row; duplicates in the list give duplicate rows.
    private void putCategoriesInternal(SQLiteDatabase db, String vodId, ArrayList<String> categories) {
        for (String categoryId : categories) {
            ContentValues values = new ContentValues();
            values.put("vod_id", vodId);
            values.put("category_id", categoryId);
            db.insert("category_ids", null, values);
        }
    }

    // One row per genre string, keyed by the vod id.
    private void putGenresInternal(SQLiteDatabase db, String vodId, ArrayList<String> genres) {
        for (String genre : genres) {
            ContentValues values = new ContentValues();
            values.put("vod_id", vodId);
            values.put("genre", genre);
            db.insert("genres", null, values);
        }
    }

    // Keeps only the first output whose type matches DASH, ignoring case. When none matches it
    // returns early, so no movies, subtitles or voices rows are written, and getMovieInternal
    // later returns an empty VideoInfoResponse.
    private void putMovieInternal(SQLiteDatabase db, String vodId, VideoInfoResponse videoInfo) {
        ContentValues values = new ContentValues();
        values.put("vod_id", vodId);
        values.put("movie_id", videoInfo.getId());

        Stream dashStream = null;

        for (Stream stream : videoInfo.getOutputs()) {
            if (stream.getType().equalsIgnoreCase(StreamType.DASH.getType())) {
                dashStream = stream;
                break;
            }
        }

        if (dashStream == null) {
            return;
        }

        values.put("stream_id", dashStream.getId());
        values.put("stream_type", dashStream.getType());
        values.put("stream_url", dashStream.getUrl());

        // Subtitles and voices are written under the response's movie id. The movies row below
        // stores that same id as movie_id, so the read side can find them from that row.
        putSubtitlesInternal(db, videoInfo.getId(), videoInfo.getSubtitle());
        putVoicesInternal(db, videoInfo.getId(), videoInfo.getLanguage());

        db.insert("movies", null, values);
    }

    // Uses the same DASH selection as putMovieInternal, once per trailer. A trailer without a DASH
    // output is skipped while the others are still stored. Trailer subtitles and languages are not
    // written.
    private void putTrailersInternal(SQLiteDatabase db, String vodId, ArrayList<VideoInfoResponse> trailers) {
        for (VideoInfoResponse trailer : trailers) {
            ContentValues values = new ContentValues();
            values.put("vod_id", vodId);
            values.put("trailer_id", trailer.getId());

            Stream dashStream = null;

            for (Stream stream : trailer.getOutputs()) {
                if (stream.getType().equalsIgnoreCase(StreamType.DASH.getType())) {
                    dashStream = stream;
                    break;
                }
            }

            if (dashStream == null) {
                continue;
            }

            values.put("stream_id", dashStream.getId());
            values.put("stream_type", dashStream.getType());
            values.put("stream_url", dashStream.getUrl());

            db.insert("trailers", null, values);
        }
    }

    // One row per subtitle language, keyed by the movie id rather than the vod id.
    private void putSubtitlesInternal(SQLiteDatabase db, String videoId, ArrayList<String> subtitles) {
        for (String subtitle : subtitles) {
            ContentValues values = new ContentValues();
            values.put("movie_id", videoId);
            values.put("subtitle_lang", subtitle);
            db.insert("subtitles", null, values);
        }
    }

    // One row per voice language, keyed by the movie id in the same way as subtitles.
    private void putVoicesInternal(SQLiteDatabase db, String videoId, ArrayList<String> voices) {
        for (String voice : voices) {
            ContentValues values = new ContentValues();
            values.put("movie_id", videoId);
            values.put("voice_lang", voice);
            db.insert("voices", null, values);
        }
    }

    // Returns null when no vod_details row exists for the id. Otherwise it rebuilds the response
    // from the first matching row, plus one query per child table.
    public VodDetailsResponse getVodDetails(String vodId) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("vod_details", null, "vod_id=?", new String[]{vodId}, null, null, null);
        VodDetailsResponse vodDetailsResponse = null;

        if (cursor.moveToNext()) {
            vodDetailsResponse = new VodDetailsResponse();
            vodDetailsResponse.setId(vodId);
            vodDetailsResponse.setContegoId(cursor.getString(cursor.getColumnIndex("contego_id")));
            vodDetailsResponse.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            vodDetailsResponse.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            vodDetailsResponse.setCast(cursor.getString(cursor.getColumnIndex("cast")));
            vodDetailsResponse.setDirector(cursor.getString(cursor.getColumnIndex("director")));
            vodDetailsResponse.setProducer(cursor.getString(cursor.getColumnIndex("producer")));
            vodDetailsResponse.setRating(cursor.getString(cursor.getColumnIndex("rating")));
            // Any stored value other than 1 reads back as false.
            vodDetailsResponse.setAdultOnly(cursor.getInt(cursor.getColumnIndex("adult_only")) == 1);
            vodDetailsResponse.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime_sec")));
            vodDetailsResponse.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
            vodDetailsResponse.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            vodDetailsResponse.setWriter(cursor.getString(cursor.getColumnIndex("writer")));
            vodDetailsResponse.setOfflineConsumption(cursor.getInt(cursor.getColumnIndex("offline_consumption")) == 1);
            // Covers come from vod_cover, which only the listing writes fill; putVodDetails stores
            // none.
            vodDetailsResponse.setCovers(getVodCovers(db, vodDetailsResponse.getId()));
            vodDetailsResponse.setCategories(getCategoriesInternal(db, vodDetailsResponse.getId()));
            vodDetailsResponse.setGenres(getGenresInternal(db, vodDetailsResponse.getId()));
            vodDetailsResponse.setMovie(getMovieInternal(db, vodDetailsResponse.getId()));
            vodDetailsResponse.setTrailers(getTrailersInternal(db, vodDetailsResponse.getId()));
        }

        cursor.close();

        return vodDetailsResponse;
    }

    // Always returns an object. When no movies row exists, none of its id, outputs, subtitles or
    // languages are set here. Only the stored DASH stream comes back, as a one-item outputs list.
    private VideoInfoResponse getMovieInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("movies", null, "vod_id=?", new String[]{vodId}, null, null, null);

        VideoInfoResponse videoInfoResponse = new VideoInfoResponse();

        if (cursor.moveToNext()) {
            videoInfoResponse.setId(cursor.getString(cursor.getColumnIndex("movie_id")));
            Stream dashStream = new Stream();
            dashStream.setId(cursor.getString(cursor.getColumnIndex("stream_id")));
            dashStream.setType(cursor.getString(cursor.getColumnIndex("stream_type")));
            dashStream.setUrl(cursor.getString(cursor.getColumnIndex("stream_url")));

            ArrayList<Stream> streams = new ArrayList<>();
            streams.add(dashStream);
            videoInfoResponse.setOutputs(streams);
            videoInfoResponse.setSubtitle(getSubtitlesInternal(db, videoInfoResponse.getId()));
            videoInfoResponse.setLanguage(getVoicesInternal(db, videoInfoResponse.getId()));
        }

        cursor.close();

        return videoInfoResponse;
    }

    // Each trailer comes back with its single stored DASH stream. Subtitles and languages are not
    // set.
    private ArrayList<VideoInfoResponse> getTrailersInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("trailers", null, "vod_id=?", new String[]{vodId}, null, null, null);

        ArrayList<VideoInfoResponse> trailers = new ArrayList<>();

        while (cursor.moveToNext()) {
            VideoInfoResponse videoInfoResponse = new VideoInfoResponse();
            videoInfoResponse.setId(cursor.getString(cursor.getColumnIndex("trailer_id")));
            Stream dashStream = new Stream();
            dashStream.setId(cursor.getString(cursor.getColumnIndex("stream_id")));
            dashStream.setType(cursor.getString(cursor.getColumnIndex("stream_type")));
            dashStream.setUrl(cursor.getString(cursor.getColumnIndex("stream_url")));

            ArrayList<Stream> streams = new ArrayList<>();
            streams.add(dashStream);
            videoInfoResponse.setOutputs(streams);
            trailers.add(videoInfoResponse);
        }

        cursor.close();

        return trailers;
    }

    // Returns an empty list when no subtitle rows exist for the movie id.
    private ArrayList<String> getSubtitlesInternal(SQLiteDatabase db, String movieId) {
        Cursor cursor = db.query("subtitles", null, "movie_id=?", new String[]{movieId}, null, null, null);

        ArrayList<String> langs = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            langs.add(cursor.getString(cursor.getColumnIndex("subtitle_lang")));
        }

        cursor.close();

        return langs;
    }

    // Returns an empty list when no voice rows exist for the movie id.
    private ArrayList<String> getVoicesInternal(SQLiteDatabase db, String movieId) {
        Cursor cursor = db.query("voices", null, "movie_id=?", new String[]{movieId}, null, null, null);

        ArrayList<String> langs = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            langs.add(cursor.getString(cursor.getColumnIndex("voice_lang")));
        }

        cursor.close();

        return langs;
    }

    // Reads the category ids saved with the details, not the listing's vod rows.
    private ArrayList<String> getCategoriesInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("category_ids", null, "vod_id=?", new String[]{vodId}, null, null, null);

        ArrayList<String> categoryIds = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            categoryIds.add(cursor.getString(cursor.getColumnIndex("category_id")));
        }

        cursor.close();

        return categoryIds;
    }

    // Returns an empty list when no genres were stored for the vod.
    private ArrayList<String> getGenresInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("genres", null, "vod_id=?", new String[]{vodId}, null, null, null);

        ArrayList<String> genres = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            genres.add(cursor.getString(cursor.getColumnIndex("genre")));
        }

        cursor.close();

        return genres;
    }

    /**
     * Drops and recreates all vod tables
     */
    public void cleanVods() {
        Log.d(TAG, "#cleanVods()");

        SQLiteDatabase db = getWritableDatabase();

        // Each drop runs as its own statement, with no surrounding transaction.
        db.execSQL("DROP TABLE IF EXISTS vod_category");
        db.execSQL("DROP TABLE IF EXISTS vod");
        db.execSQL("DROP TABLE IF EXISTS vod_cover");
        db.execSQL("DROP TABLE IF EXISTS vod_details");
        db.execSQL("DROP TABLE IF EXISTS category_ids");
        db.execSQL("DROP TABLE IF EXISTS genres");
        db.execSQL("DROP TABLE IF EXISTS movies");
        db.execSQL("DROP TABLE IF EXISTS trailers");
        db.execSQL("DROP TABLE IF EXISTS subtitles");
        db.execSQL("DROP TABLE IF EXISTS voices");

        // These match onCreate. A table added there must also be added here and to the drop list,
        // or it would survive a clean or be missing after one.
        db.execSQL(SQL_CREATE_VOD_CATEGORIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VODS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MOVIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRAILERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_SUBTITLES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOICES_IF_NOT_EXISTS);
    }

    /**
     * Drops and recreates the category, vod and cover tables
     */
    public void cleanCategories() {
        // Leaves vod_details and its child tables in place, so stored details survive.
        // getVodDetails then returns no covers until listings are written again, because covers
        // live in vod_cover.
        Log.d(TAG, "#cleanCategories()");

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS vod_category");
        db.execSQL("DROP TABLE IF EXISTS vod");
        db.execSQL("DROP TABLE IF EXISTS vod_cover");

        db.execSQL(SQL_CREATE_VOD_CATEGORIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VODS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
    }

    // Deletes a category's vod rows and the covers of its vods in one transaction. The
    // vod_category row stays, so getVodsCountByCategory still returns its old count.
    public void clearVodsByCategory(Category category) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            db.delete("vod", "category_id=?", new String[]{category.getId()});

            // Covers are found through category.getVods(), not through the deleted rows, so stored
            // vods missing from that list keep their covers. Covers match on vod id alone, so they
            // are also removed for that vod under any other category.
            for (VodShortcut vod : category.getVods()) {
                db.delete("vod_cover", "vod_id=?", new String[]{vod.getId()});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
