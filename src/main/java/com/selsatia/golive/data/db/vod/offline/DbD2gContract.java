/*
 * Defines the SQLite schema for titles kept for offline use, as constant table and column names
 * plus a definition string for each table, one nested interface per table. Every table has an
 * integer _id primary key, and rows tie back to a title through a text vod_id, or through movie_id
 * for subtitles and voices, so one title spreads over several tables. No foreign keys or unique
 * constraints are declared, so keeping these links consistent is left to the code that writes the
 * rows.
 */
package com.selsatia.golive.data.db.vod.offline;

public class DbD2gContract {

    /**
     * Private, so no instance can be created outside the class; callers reach the nested
     * interfaces statically.
     */
    private DbD2gContract() {
    }

    /**
     * Package-private base that gives every table interface the shared _id column name through
     * inheritance.
     */
    interface BaseColumns {
        String _ID = "_id";
    }

    /**
     * Cover images of a title; nothing in the schema stops several rows sharing one vod_id, each
     * with its own cover_id, uri and integer width and height.
     */
    public interface VodCoverTable extends BaseColumns {
        String TABLE_NAME = "vod_cover";
        String COLUMN_NAME_VOD_ID = "vod_id";
        String COLUMN_NAME_VOD_COVER_ID = "cover_id";
        String COLUMN_NAME_VOD_COVER_URI = "uri";
        String COLUMN_NAME_VOD_COVER_WIDTH = "width";
        String COLUMN_NAME_VOD_COVER_HEIGHT = "height";

        /**
         * Holds only the table name and column list, with no CREATE TABLE keywords, so the caller
         * must prefix them before SQLite can run it; _id INTEGER PRIMARY KEY makes _id an alias of
         * the rowid, so an insert that omits it gets one assigned.
         */
        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_VOD_ID + " TEXT, " +
                COLUMN_NAME_VOD_COVER_ID + " TEXT, " +
                COLUMN_NAME_VOD_COVER_URI + " TEXT, " +
                COLUMN_NAME_VOD_COVER_WIDTH + " INTEGER, " +
                COLUMN_NAME_VOD_COVER_HEIGHT + " INTEGER)";
    }

    /**
     * One row of metadata per title, with the same columns as DbVodContract's details table except
     * that offline_state takes the place of offline_consumption; the table names match, so the two
     * schemas cannot share one database.
     */
    public interface VodDetailsTable extends BaseColumns {
        String TABLE_NAME = "vod_details";

        String COLUMN_NAME_VOD_ID = "vod_id";
        String COLUMN_NAME_CONTEGO_ID = "contego_id";
        String COLUMN_NAME_VOD_TITLE = "title";
        String COLUMN_NAME_DESCRIPTION = "description";
        String COLUMN_NAME_CAST = "cast";
        String COLUMN_NAME_DIRECTOR = "director";
        String COLUMN_NAME_PRODUCER = "producer";
        String COLUMN_NAME_RATING = "rating";
        String COLUMN_NAME_ADULT_ONLY = "adult_only";
        String COLUMN_NAME_RUNTIME_SEC = "runtime_sec";
        String COLUMN_NAME_RELEASE_DATE = "release_date";
        String COLUMN_NAME_COUNTRY = "country";
        String COLUMN_NAME_WRITER = "writer";
        String COLUMN_NAME_OFFLINE_STATE = "offline_state";

        /**
         * adult_only defaults to 0 and offline_state to -1 when an insert leaves them out, so a
         * row written without a state reads back as -1, not null.
         */
        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_VOD_ID + " TEXT, " +
                COLUMN_NAME_CONTEGO_ID + " TEXT, " +
                COLUMN_NAME_VOD_TITLE + " TEXT, " +
                COLUMN_NAME_DESCRIPTION + " TEXT, " +
                COLUMN_NAME_CAST + " TEXT, " +
                COLUMN_NAME_DIRECTOR + " TEXT, " +
                COLUMN_NAME_PRODUCER + " TEXT, " +
                COLUMN_NAME_RATING + " TEXT, " +
                COLUMN_NAME_ADULT_ONLY + " INTEGER DEFAULT 0, " +
                COLUMN_NAME_RUNTIME_SEC + " INTEGER, " +
                COLUMN_NAME_RELEASE_DATE + " TEXT, " +
                COLUMN_NAME_COUNTRY + " TEXT, " +
                COLUMN_NAME_WRITER + " TEXT, " +
                COLUMN_NAME_OFFLINE_STATE + " INTEGER DEFAULT -1" +
                ")";
    }

    /**
     * Links a title to each of its categories, one row per pair; the table is named category_ids,
     * not after the interface, so queries should use TABLE_NAME.
     */
    public interface VodCategoriesTable extends BaseColumns{
        String TABLE_NAME = "category_ids";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_CATEGORY_ID = "category_id";

        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_CATEGORY_ID + " TEXT)";
    }

    /**
     * One row per genre string; a title with three genres has three rows sharing its vod_id.
     */
    public interface VodGenresTable extends BaseColumns{
        String TABLE_NAME = "genres";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_GENRE = "genre";

        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_GENRE + " TEXT)";
    }

    /**
     * Stream entries of a title, each identified by movie_id; SubtitlesTable and VoicesTable carry
     * the same movie_id column rather than vod_id.
     */
    public interface MoviesTable extends BaseColumns {
        String TABLE_NAME = "movies";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_STREAM_ID = "stream_id";
        String COLUMN_STREAM_TYPE = "stream_type";
        String COLUMN_STREAM_URL = "stream_url";

        /**
         * Columns are created in the order of this string, movie_id before vod_id, the reverse of
         * the constant declarations, so code reading by column index must follow this order.
         */
        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_STREAM_ID + " TEXT, " +
                COLUMN_STREAM_TYPE + " TEXT, " +
                COLUMN_STREAM_URL + " TEXT" +
                ")";
    }


    /**
     * Same layout as MoviesTable with trailer_id in place of movie_id, kept in its own trailers
     * table.
     */
    public interface TrailersTable extends BaseColumns {
        String TABLE_NAME = "trailers";

        String COLUMN_TRAILER_ID = "trailer_id";
        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_STREAM_ID = "stream_id";
        String COLUMN_STREAM_TYPE = "stream_type";
        String COLUMN_STREAM_URL = "stream_url";

        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_TRAILER_ID + " TEXT, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_STREAM_ID + " TEXT, " +
                COLUMN_STREAM_TYPE + " TEXT, " +
                COLUMN_STREAM_URL + " TEXT" +
                ")";
    }

    /**
     * One row per subtitle language of a movie; a movie with two subtitle languages has two rows
     * with the same movie_id.
     */
    public interface SubtitlesTable extends BaseColumns{
        String TABLE_NAME = "subtitles";

        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_SUBTITLE_LANG = "subtitle_lang";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_SUBTITLE_LANG + " TEXT)";
    }

    /**
     * One row per voice language of a movie, keyed by movie_id like SubtitlesTable.
     */
    public interface VoicesTable extends BaseColumns{
        String TABLE_NAME = "voices";

        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_VOICE_LANG = "voice_lang";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_VOICE_LANG + " TEXT)";
    }

    /**
     * One license row per vod_id as written, with the expiration stored as an INTEGER so it
     * compares numerically in queries, and the license itself as TEXT.
     */
    public interface OfflineLicenseTable extends BaseColumns{
        String TABLE_NAME = "offline_license";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_LICENSE_EXPIRATION = "license_expiration";
        String COLUMN_LICENSE = "license";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_LICENSE_EXPIRATION + " INTEGER, " +
                COLUMN_LICENSE + " TEXT)";
    }
}
