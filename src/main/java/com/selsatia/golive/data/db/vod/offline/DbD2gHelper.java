/*
 * Stores downloaded VOD metadata in a local SQLite database and rebuilds VodDetailsResponse
 * objects from it. One shared helper opens the database. putVodDetails writes one details row and
 * spreads the response's categories, genres, DASH movie stream, DASH trailers and covers into
 * child tables keyed by vod_id; subtitle and voice languages are keyed by the movie id instead.
 * Reads run the other way: getVodDetails and getOfflineVods find vod_details rows, and fetchVod
 * reassembles the child data with one query per table. The offline state is an integer column
 * updated on its own, and DRM licenses sit in a separate table written by putOfflineLicense and
 * read by getOfflineLicense.
 */
package com.selsatia.golive.data.db.vod.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsatia.golive.data.model.OfflineLicense;
import com.selsatia.golive.data.model.VideoInfoResponse;
import com.selsatia.golive.data.model.VodDetailsResponse;
import com.selsatia.golive.model.vod.Cover;
import com.selsatia.golive.model.vod.Stream;
import com.selsatia.golive.model.vod.StreamType;
import com.selsatia.golive.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The framework calls onCreate on the first open of the file and onUpgrade when DATABASE_VERSION
 * is higher than the version stored in it. Every public method gets its connection through
 * getWritableDatabase.
 */
public class DbD2gHelper extends SQLiteOpenHelper {

    private static final String TAG = DbD2gHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "VodD2gSelsatiaGoLive.db";
    /**
     * Raising this number makes the framework call onUpgrade the next time an existing database
     * file is opened.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each table has an auto-assigned _id key and stores its parent's vod_id as plain TEXT with no
     * uniqueness constraint. Repeated inserts for the same vod therefore produce repeated rows
     * rather than failing.
     */
    private static final String SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS vod_cover (_id INTEGER PRIMARY KEY, vod_id TEXT, cover_id TEXT, uri TEXT, width INTEGER, height INTEGER)";
    /**
     * offline_state defaults to -1 when an insert leaves it out, and getOfflineVods returns only
     * rows whose state is 0, 2 or 3.
     */
    private static final String SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS  = "CREATE TABLE IF NOT EXISTS vod_details (_id INTEGER PRIMARY KEY, vod_id TEXT, contego_id TEXT, title TEXT, description TEXT, cast TEXT, director TEXT, producer TEXT, rating TEXT, adult_only INTEGER DEFAULT 0, runtime_sec INTEGER, release_date TEXT, country TEXT, writer TEXT, offline_state INTEGER DEFAULT -1)";
    private static final String SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS category_ids (_id INTEGER PRIMARY KEY, vod_id TEXT, category_id TEXT)";
    private static final String SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS genres (_id INTEGER PRIMARY KEY, vod_id TEXT, genre TEXT)";
    private static final String SQL_CREATE_MOVIES_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS movies (_id INTEGER PRIMARY KEY, movie_id TEXT, vod_id TEXT, stream_id TEXT, stream_type TEXT, stream_url TEXT)";
    private static final String SQL_CREATE_TRAILERS_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS trailers (_id INTEGER PRIMARY KEY, trailer_id TEXT, vod_id TEXT, stream_id TEXT, stream_type TEXT, stream_url TEXT)";
    /**
     * Subtitle and voice rows point to a movie through movie_id rather than vod_id, so they are
     * reached through the movies table.
     */
    private static final String SQL_CREATE_SUBTITLES_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS subtitles (_id INTEGER PRIMARY KEY, movie_id TEXT, subtitle_lang TEXT)";
    private static final String SQL_CREATE_VOICES_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS voices (_id INTEGER PRIMARY KEY, movie_id TEXT, voice_lang TEXT)";
    /**
     * license_expiration holds Date.getTime() milliseconds, and license holds the key set id bytes
     * converted to a String.
     */
    private static final String SQL_CREATE_OFFLINE_LICENSE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS offline_license (_id INTEGER PRIMARY KEY, vod_id TEXT, license_expiration INTEGER, license TEXT)";

    /**
     * Shared helper handed out by getInstance and cleared by closeInstance.
     */
    private static DbD2gHelper instance;

    /**
     * Builds the helper lazily on the first call. The second null check under the class lock stops
     * two threads that both saw null from each building a helper. Later calls ignore the context
     * argument and return the existing instance.
     */
    public static DbD2gHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbD2gHelper.class) {
                if (instance == null) {
                    instance = new DbD2gHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Closes the open database and forgets the instance, so the next getInstance call builds a
     * fresh helper that reopens the file.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Private so that callers go through getInstance. The null CursorFactory selects the default
     * cursor.
     */
    private DbD2gHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, and creates all nine tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "#onCreate");
        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MOVIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRAILERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_SUBTITLES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOICES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_OFFLINE_LICENSE_IF_NOT_EXISTS);

        Log.d(TAG, "#onCreate completed");
    }

    /**
     * Rerunning the IF NOT EXISTS statements adds any table an older file lacks, while leaving
     * existing tables and their rows untouched. Columns of a table that already exists are not
     * altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "#onUpgrade");

        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MOVIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRAILERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_SUBTITLES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOICES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_OFFLINE_LICENSE_IF_NOT_EXISTS);

        Log.d(TAG, "#onUpgrade completed");
    }

    /**
     * Writes one complete vod inside a single transaction. If any step throws, such as a null
     * categories or covers list hitting a for-each loop, setTransactionSuccessful is skipped and
     * endTransaction rolls back every row written so far. Nothing checks for an existing row
     * first, so saving the same vod twice leaves two vod_details rows and doubled child rows.
     */
    public void putVodDetails(VodDetailsResponse response, int offlineVodState) {
        Log.d(TAG, "#putVodDetails() = " + response.getId());

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues vodDetailsValues = new ContentValues();
            vodDetailsValues.put("vod_id", response.getId());
            vodDetailsValues.put("contego_id", response.getContegoId());
            vodDetailsValues.put("title", response.getTitle());
            vodDetailsValues.put("description", response.getDescription());
            vodDetailsValues.put("cast", response.getCast());
            vodDetailsValues.put("director", response.getDirector());
            vodDetailsValues.put("producer", response.getProducer());
            vodDetailsValues.put("rating", response.getRating());
            // Booleans are stored as 1 or 0, and fetchVod reads back true only for exactly 1.
            vodDetailsValues.put("adult_only", response.isAdultOnly() ? 1 : 0);
            vodDetailsValues.put("runtime_sec", response.getRuntime());
            vodDetailsValues.put("release_date", response.getReleaseDate());
            vodDetailsValues.put("country", response.getCountry());
            vodDetailsValues.put("writer", response.getWriter());
            vodDetailsValues.put("offline_state", offlineVodState);
            db.insert("vod_details", null, vodDetailsValues);

            // Child rows are written after the details row but inside the same transaction, so
            // they are committed together with it or not at all.
            putCategoriesInternal(db, response.getId(), response.getCategories());
            putGenresInternal(db, response.getId(), response.getGenres());
            putMovieInternal(db, response.getId(), response.getMovie());
            putTrailersInternal(db, response.getId(), response.getTrailers());
            putVodCoversInternal(db, response.getId(), response.getCovers());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Changes only the offline_state column of each vod_details row with this vod_id. When no row
     * matches, update affects zero rows and nothing is inserted.
     */
    public void putVodOfflineState(String vodId, int offlineVodState) {
        Log.d(TAG, "#putVodOfflineState()=" + vodId);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues vodDetailsValues = new ContentValues();
            vodDetailsValues.put("offline_state", offlineVodState);
            db.update("vod_details", vodDetailsValues, "vod_id = ?", new String[] {vodId});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a new license row without removing an earlier one for the same vod. A null
     * declaredExpiration throws at getTime before the insert, and the transaction ends without
     * being marked successful.
     */
    public void putOfflineLicense(String videoId, byte[] offlineKeySetId, Date declaredExpiration){
        Log.d(TAG, "#putLicenseKeySetId()=" + videoId);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues licenseContentValues = new ContentValues();
            licenseContentValues.put("vod_id", videoId);
            // new String(byte[]) decodes with the platform default charset, which on Android is
            // UTF-8. getOfflineLicense turns the text back into bytes with Util.getUtf8Bytes.
            licenseContentValues.put("license", new String(offlineKeySetId));
            // Stored as milliseconds since the epoch and read back with getLong.
            licenseContentValues.put("license_expiration", declaredExpiration.getTime());
            db.insert("offline_license", null, licenseContentValues);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the license and expiration on each offline_license row for this vod_id. Unlike
     * putOfflineLicense it never creates a row, so when none exists the call changes nothing.
     */
    public void updateOfflineLicense(String vodId, byte[] offlineKeySetId, Date declaredExpiration){
        Log.d(TAG, "#putLicenseKeySetId()=" + vodId);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues licenseContentValues = new ContentValues();
            licenseContentValues.put("vod_id", vodId);
            licenseContentValues.put("license", new String(offlineKeySetId));
            licenseContentValues.put("license_expiration", declaredExpiration.getTime());
            String whereClause = "vod_id=?";
            String[] whereArgs = new String[] {vodId};
            db.update("offline_license", licenseContentValues, whereClause, whereArgs);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows tied to this vod_id from vod_details, category_ids, genres, trailers,
     * movies and offline_license, then runs dropMovieInternal. All of this happens in one
     * transaction, so an exception part-way leaves every table as it was.
     */
    public void dropVod(String vodId) {
        Log.d(TAG, "#dropVod()=" + vodId);

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            db.delete("vod_details", "vod_id = ?", new String[] {vodId});
            db.delete("category_ids", "vod_id = ?", new String[] {vodId});
            db.delete("genres", "vod_id = ?", new String[] {vodId});
            db.delete("trailers", "vod_id = ?", new String[] {vodId});
            db.delete("movies", "vod_id = ?", new String[] {vodId});
            db.delete("offline_license", "vod_id = ?", new String[] {vodId});
            dropMovieInternal(db, vodId);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Reads the vod's movie row to find its movie_id, deletes the voices and subtitles keyed by
     * that id, and then deletes the movie rows. Only the first matching movie row is used; when
     * none is found, the voice and subtitle tables are not touched. It runs inside the caller's
     * transaction.
     */
    private void dropMovieInternal(SQLiteDatabase db, String vodId) {
        // delete voices and subtitles of the movie
        Cursor cursor = db.query("movies", null, "vod_id=?", new String[]{vodId}, null, null, null);
        if (cursor.moveToNext()) {
            final int movieIdx = cursor.getColumnIndex("movie_id");
            String movieId = cursor.getString(movieIdx);

            db.delete("voices", "movie_id = ?", new String[]{movieId});
            db.delete("subtitles", "movie_id = ?", new String[] {movieId});

        }
        cursor.close();

        db.delete("movies", "vod_id = ?", new String[] {vodId});
    }

    /**
     * Adds one category_ids row per entry, duplicates included. An empty list adds nothing.
     */
    private void putCategoriesInternal(SQLiteDatabase db, String vodId, ArrayList<String> categoryIds) {
        for (String categoryId : categoryIds) {
            ContentValues categoryValues = new ContentValues();
            categoryValues.put("vod_id", vodId);
            categoryValues.put("category_id", categoryId);

            db.insert("category_ids", null, categoryValues);
        }
    }

    /**
     * Adds one genres row per entry in list order. An empty list leaves the table unchanged.
     */
    private void putGenresInternal(SQLiteDatabase db, String vodId, ArrayList<String> genres) {
        for (String genre : genres) {
            ContentValues genreValues = new ContentValues();
            genreValues.put("vod_id", vodId);
            genreValues.put("genre", genre);

            db.insert("genres", null, genreValues);

        }
    }

    /**
     * Picks the first output whose type equals the DASH type, ignoring case. For example, with
     * outputs [A, B] where only B matches, B is chosen. With no DASH output the method returns
     * before touching the database, so the movie row, its subtitles and its voices are all left
     * out, and getMovieInternal later yields an empty movie.
     */
    private void putMovieInternal(SQLiteDatabase db, String vodId, VideoInfoResponse movie) {
        ContentValues movieValues = new ContentValues();
        movieValues.put("vod_id", vodId);
        movieValues.put("movie_id", movie.getId());

        Stream dash = null;
        for(Stream stream : movie.getOutputs()){
            if (stream.getType().equalsIgnoreCase(StreamType.DASH.getType())) {
                dash  = stream;
                break;
            }
        }

        if (dash == null) {
            return;
        }

        movieValues.put("stream_id", dash.getId());
        movieValues.put("stream_type", dash.getType());
        movieValues.put("stream_url", dash.getUrl());

        // Subtitles and voices are written under the movie id before the movie row itself. All
        // three share the caller's transaction.
        putSubtitlesInternal(db, movie.getId(), movie.getSubtitle());
        putVoicesInternal(db, movie.getId(), movie.getLanguage());

        db.insert("movies", null, movieValues);


    }

    /**
     * Each trailer is handled like the movie: its first DASH output is stored. A trailer with no
     * DASH output is skipped while the loop continues, so three trailers with one lacking DASH
     * yield two rows.
     */
    private void putTrailersInternal(SQLiteDatabase db, String vodId, ArrayList<VideoInfoResponse> trailers) {
        for (VideoInfoResponse trailer : trailers) {
            ContentValues trailerValues = new ContentValues();
            trailerValues.put("vod_id", vodId);
            trailerValues.put("trailer_id", trailer.getId());

            Stream dash = null;
            for(Stream stream : trailer.getOutputs()){
                if (stream.getType().equalsIgnoreCase(StreamType.DASH.getType())) {
                    dash  = stream;
                    break;
                }
            }

            if (dash != null) {
                trailerValues.put("stream_id", dash.getId());
                trailerValues.put("stream_type", dash.getType());
                trailerValues.put("stream_url", dash.getUrl());

                db.insert("trailers", null, trailerValues);
            }

        }
    }

    /**
     * Rows are keyed by movie id, which is how getSubtitlesInternal looks them up.
     */
    private void putSubtitlesInternal(SQLiteDatabase db, String movieId, ArrayList<String> subtitles) {
        for (String subtitle : subtitles) {
            ContentValues subtitleValues = new ContentValues();
            subtitleValues.put("movie_id", movieId);
            subtitleValues.put("subtitle_lang", subtitle);

            db.insert("subtitles", null, subtitleValues);

        }
    }

    /**
     * Stores one voices row per language under the movie id, in list order.
     */
    private void putVoicesInternal(SQLiteDatabase db, String movieId, ArrayList<String> languages) {
        for (String language : languages) {
            ContentValues voiceValues = new ContentValues();
            voiceValues.put("movie_id", movieId);
            voiceValues.put("voice_lang", language);

            db.insert("voices", null, voiceValues);
        }
    }

    /**
     * Width and height are copied from the cover's Resolution. A cover whose getResolution returns
     * null throws here, which rolls back the whole putVodDetails transaction.
     */
    private void putVodCoversInternal(SQLiteDatabase db, String vodId, List<Cover> covers) {
        for (Cover cover : covers) {
            ContentValues coverValues = new ContentValues();
            coverValues.put("vod_id", vodId);
            coverValues.put("cover_id", cover.getId());
            coverValues.put("uri", cover.getUri());
            coverValues.put("width", cover.getResolution().width);
            coverValues.put("height", cover.getResolution().height);

            db.insert("vod_cover", null, coverValues);

        }
    }

    /**
     * Returns true when at least one vod_details row has this vod_id. It counts the rows rather
     * than reading them, so duplicate rows still count as present.
     */
    public boolean isVodPresent(String vodId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("vod_details", null, "vod_id=?", new String[] {vodId}, null, null, null);
        final boolean isEmpty = cursor.getCount() == 0;
        cursor.close();
        return !isEmpty;
    }

    /**
     * Returns null when no details row exists. When duplicate rows exist, only the first one the
     * cursor yields is rebuilt.
     */
    public VodDetailsResponse getVodDetails(String vodId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("vod_details", null, "vod_id=?", new String[] {vodId}, null, null, null);

        VodDetailsResponse response = null;
        if (cursor.moveToNext()) {
            response = fetchVod(db, cursor, vodId);
        }
        cursor.close();

        return response;
    }

    /**
     * Expects the cursor to be positioned on a vod_details row already, which both callers ensure
     * through moveToNext. It reads each scalar column by name and then runs one query per child
     * table on the same connection. The caller keeps ownership of the cursor and closes it.
     */
    private VodDetailsResponse fetchVod(SQLiteDatabase db, Cursor cursor, String vodId) {
        VodDetailsResponse response = new VodDetailsResponse();
        response.setId(vodId);

        final int contegoIdIdx     = cursor.getColumnIndex("contego_id");
        final int titleIdx         = cursor.getColumnIndex("title");
        final int descriptionIdx   = cursor.getColumnIndex("description");
        final int castIdx          = cursor.getColumnIndex("cast");
        final int directorIdx      = cursor.getColumnIndex("director");
        final int producerIdx      = cursor.getColumnIndex("producer");
        final int ratingIdx        = cursor.getColumnIndex("rating");
        final int adultOnlyIdx     = cursor.getColumnIndex("adult_only");
        final int runtimeIdx       = cursor.getColumnIndex("runtime_sec");
        final int releaseDateIdx   = cursor.getColumnIndex("release_date");
        final int countryIdx       = cursor.getColumnIndex("country");
        final int writerIdx        = cursor.getColumnIndex("writer");
        final int offlineStateIdx  = cursor.getColumnIndex("offline_state");


        response.setContegoId(cursor.getString(contegoIdIdx));
        response.setTitle(cursor.getString(titleIdx));
        response.setDescription(cursor.getString(descriptionIdx));
        response.setCast(cursor.getString(castIdx));
        response.setDirector(cursor.getString(directorIdx));
        response.setProducer(cursor.getString(producerIdx));
        response.setRating(cursor.getString(ratingIdx));
        response.setAdultOnly(cursor.getInt(adultOnlyIdx) == 1);
        response.setRuntime(cursor.getInt(runtimeIdx));
        response.setReleaseDate(cursor.getString(releaseDateIdx));
        response.setCountry(cursor.getString(countryIdx));
        response.setWriter(cursor.getString(writerIdx));
        // Rows written without a state read back as -1, the column default.
        response.setOfflineState(cursor.getInt(offlineStateIdx));

        // Child lists come back empty rather than null when no rows exist, and the movie is always
        // a non-null object.
        response.setCovers(getVodCovers(db, response.getId()));
        response.setCategories(getCategoriesInternal(db, response.getId()));
        response.setGenres(getGenresInternal(db, response.getId()));
        response.setMovie(getMovieInternal(db, response.getId()));
        response.setTrailers(getTrailersInternal(db, response.getId()));

        return response;
    }

    /**
     * Collects every details row whose offline_state is 3, 2 or 0 and rebuilds each one with
     * fetchVod; a row at the default -1, or any other value, is not returned. The states are
     * passed as strings, and SQLite's INTEGER column affinity converts them to numbers before
     * comparing.
     */
    public List<VodDetailsResponse> getOfflineVods() {
        SQLiteDatabase db = getWritableDatabase();

        String selection = "offline_state=? OR offline_state=? OR offline_state=?";
        String[] selectionArgs = new String[] {String.valueOf(3)
                ,String.valueOf(2)
                ,String.valueOf(0)};


        Cursor cursor = db.query("vod_details", null, selection, selectionArgs, null, null, null);

        VodDetailsResponse response;
        List<VodDetailsResponse> responses = new ArrayList<>();
        while (cursor.moveToNext()) {
            final int vodIdIdx = cursor.getColumnIndex("vod_id");
            // The id comes from the row itself, since this method is given no vod id.
            String id = cursor.getString(vodIdIdx);
            response = fetchVod(db, cursor, id);

            responses.add(response);
        }
        cursor.close();

        return responses;
    }

    /**
     * Returns null when this vod has no license row. Otherwise it builds the license from the
     * first matching row, turning the key set id back into bytes and reading the expiration as
     * epoch milliseconds.
     */
    public OfflineLicense getOfflineLicense(String vodId){
        OfflineLicense offlineLicense = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("offline_license", null, "vod_id=?", new String[] {vodId}, null, null, null);
        if (cursor.moveToNext()) {
            offlineLicense = new OfflineLicense();
            offlineLicense.setContentId(vodId);
            offlineLicense.setOfflineKeySetId(Util.getUtf8Bytes(cursor.getString(cursor.getColumnIndex("license"))));
            offlineLicense.setLicenseExpiration(cursor.getLong(cursor.getColumnIndex("license_expiration")));
        }
        cursor.close();
        return offlineLicense;
    }

    /**
     * Always returns an object. With no movie row it is a fresh VideoInfoResponse with nothing
     * set. Otherwise it carries its id, a one-element outputs list holding the stored DASH stream,
     * and subtitle and voice lists fetched by movie id.
     */
    private VideoInfoResponse getMovieInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("movies", null, "vod_id=?", new String[] {vodId}, null, null, null);

        VideoInfoResponse movie = new VideoInfoResponse();
        if (cursor.moveToNext()) {
            final int movieIdIdx     = cursor.getColumnIndex("movie_id");
            final int streamIdIdx    = cursor.getColumnIndex("stream_id");
            final int streamTypeIdx  = cursor.getColumnIndex("stream_type");
            final int streamUrlIdx   = cursor.getColumnIndex("stream_url");

            movie.setId(cursor.getString(movieIdIdx));

            Stream stream = new Stream();
            stream.setId(cursor.getString(streamIdIdx));
            stream.setType(cursor.getString(streamTypeIdx));
            stream.setUrl(cursor.getString(streamUrlIdx));

            ArrayList<Stream> outputs = new ArrayList<>();
            outputs.add(stream);
            movie.setOutputs(outputs);

            movie.setSubtitle(getSubtitlesInternal(db, movie.getId()));
            movie.setLanguage(getVoicesInternal(db, movie.getId()));

        }

        cursor.close();
        return movie;
    }

    /**
     * Rebuilds each stored trailer with a single-stream outputs list. No subtitles or voices are
     * stored for trailers, so none are set here.
     */
    private ArrayList<VideoInfoResponse> getTrailersInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("trailers", null, "vod_id=?", new String[] {vodId}, null, null, null);

        VideoInfoResponse trailer;
        ArrayList<VideoInfoResponse> trailers = new ArrayList<>();
        while (cursor.moveToNext()) {

            final int trailerIdIdx     = cursor.getColumnIndex("trailer_id");
            final int streamIdIdx      = cursor.getColumnIndex("stream_id");
            final int streamTypeIdx    = cursor.getColumnIndex("stream_type");
            final int streamUrlIdx     = cursor.getColumnIndex("stream_url");

            trailer = new VideoInfoResponse();
            trailer.setId(cursor.getString(trailerIdIdx));

            Stream stream  = new Stream();
            stream.setId(cursor.getString(streamIdIdx));
            stream.setType(cursor.getString(streamTypeIdx));
            stream.setUrl(cursor.getString(streamUrlIdx));

            ArrayList<Stream> outputs = new ArrayList<>();
            outputs.add(stream);
            trailer.setOutputs(outputs);

            trailers.add(trailer);
        }

        cursor.close();
        return trailers;
    }

    /**
     * Presizing the list to the row count avoids regrowth. An unknown movie id gives an empty
     * list.
     */
    private ArrayList<String> getSubtitlesInternal(SQLiteDatabase db, String movieId) {
        Cursor cursor = db.query("subtitles", null, "movie_id=?", new String[] {movieId}, null, null, null);

        ArrayList<String> subtitles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int idx = cursor.getColumnIndex("subtitle_lang");
            subtitles.add(cursor.getString(idx));
        }

        cursor.close();
        return subtitles;
    }

    /**
     * Voice languages are read the same way as subtitles, in the order the cursor yields the rows.
     */
    private ArrayList<String> getVoicesInternal(SQLiteDatabase db, String movieId) {
        Cursor cursor = db.query("voices", null, "movie_id=?", new String[] {movieId}, null, null, null);

        ArrayList<String> voices = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int idIdx = cursor.getColumnIndex("voice_lang");
            voices.add(cursor.getString(idIdx));
        }

        cursor.close();
        return voices;
    }

    /**
     * Returns category ids in the order SQLite yields them. No ORDER BY is given, so insertion
     * order is not guaranteed.
     */
    private ArrayList<String> getCategoriesInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("category_ids", null, "vod_id=?", new String[] {vodId}, null, null, null);

        ArrayList<String> categories = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int categoryIdx = cursor.getColumnIndex("category_id");
            categories.add(cursor.getString(categoryIdx));
        }

        cursor.close();
        return categories;
    }

    /**
     * Genre names are returned as stored, with an empty list when the vod has none.
     */
    private ArrayList<String> getGenresInternal(SQLiteDatabase db, String vodId) {
        Cursor cursor = db.query("genres", null, "vod_id=?", new String[] {vodId}, null, null, null);

        ArrayList<String> genres = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final int genreIdx = cursor.getColumnIndex("genre");
            genres.add(cursor.getString(genreIdx));
        }

        cursor.close();
        return genres;
    }

    /**
     * Rebuilds each Cover from its id and uri, plus a new Resolution made from the stored width
     * and height.
     */
    private ArrayList<Cover> getVodCovers(SQLiteDatabase db, String vodId) {
        Cursor coversCursor = db.query("vod_cover", null, "vod_id=?",
                new String[] {vodId}, null, null, null);

        ArrayList<Cover> coversList = new ArrayList<>(coversCursor.getCount());
        while (coversCursor.moveToNext()) {
            int idIdx = coversCursor.getColumnIndex("cover_id");
            int uriIdx = coversCursor.getColumnIndex("uri");
            int widthIdx = coversCursor.getColumnIndex("width");
            int heightIdx = coversCursor.getColumnIndex("height");

            final String id = coversCursor.getString(idIdx);
            final String uri = coversCursor.getString(uriIdx);
            final int width = coversCursor.getInt(widthIdx);
            final int height = coversCursor.getInt(heightIdx);

            coversList.add(new Cover(id, uri, new Cover.Resolution(width, height)));
        }

        coversCursor.close();
        return coversList;
    }

    /**
     * Empties the metadata by dropping and recreating eight tables, with each statement running on
     * its own outside any transaction. offline_license is neither dropped nor recreated, so stored
     * licenses remain.
     */
    public void cleanVods() {
        Log.d(TAG, "#cleanVods()");
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS vod_cover");
        db.execSQL("DROP TABLE IF EXISTS vod_details");
        db.execSQL("DROP TABLE IF EXISTS category_ids");
        db.execSQL("DROP TABLE IF EXISTS genres");
        db.execSQL("DROP TABLE IF EXISTS movies");
        db.execSQL("DROP TABLE IF EXISTS trailers");
        db.execSQL("DROP TABLE IF EXISTS subtitles");
        db.execSQL("DROP TABLE IF EXISTS voices");

        // The drops must come first: the IF NOT EXISTS creates would otherwise keep the old tables
        // along with their rows.
        db.execSQL(SQL_CREATE_VOD_COVERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_DETAILS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_CATEGORY_IDS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOD_GENRES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MOVIES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRAILERS_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_SUBTITLES_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_VOICES_IF_NOT_EXISTS);

    }

}
