/*
 * Defines the SQLite schema for a cache of the VOD catalogue: categories with their title counts,
 * titles listed per category, and for each title its covers, details, category links, genres,
 * streams, trailers and subtitle and voice languages. Each table is a nested interface of constant
 * names plus a definition string, all with an integer _id primary key. Rows are linked only by
 * matching text values of vod_id, category_id or movie_id; no foreign keys are declared. Most
 * table names match those in DbD2gContract, and the details table has an offline_consumption flag
 * where that contract has offline_state.
 */
package com.selsatia.golive.data.db.vod.tempcache;

public class DbVodContract {

    /**
     * Private, so no instance can be created outside the class; the nested interfaces are used
     * statically.
     */
    private DbVodContract() {
    }

    /**
     * Gives each table interface the _id column name; it is a separate copy from DbD2gContract's,
     * which is package-private in another package and so not reachable here.
     */
    interface BaseColumns {
        String _ID = "_id";
    }

    /**
     * One row per category with its display name and a vod_count kept as stored data; the schema
     * does not derive it from VodTable.
     */
    public interface VodCategoryTable extends BaseColumns {
        String TABLE_NAME = "vod_category";
        String COLUMN_NAME_CATEGORY_ID = "category_id";
        String COLUMN_NAME_CATEGORY_NAME = "name";
        String COLUMN_NAME_VOD_COUNT = "vod_count";

        /**
         * Holds the table name and column list only, with no CREATE TABLE prefix, so the caller
         * must add the keywords; _id INTEGER PRIMARY KEY aliases SQLite's rowid and is assigned
         * when omitted.
         */
        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_CATEGORY_ID + " TEXT, " +
                COLUMN_NAME_CATEGORY_NAME + " TEXT, " +
                COLUMN_NAME_VOD_COUNT + " INTEGER)";
    }

    /**
     * Titles listed per category: a title in two categories gives two rows with the same vod_id
     * and different category_id values.
     */
    public interface VodTable extends BaseColumns {
        String TABLE_NAME = "vod";
        String COLUMN_NAME_CATEGORY_ID = "category_id";
        String COLUMN_NAME_VOD_ID = "vod_id";
        String COLUMN_NAME_VOD_TITLE = "title";

        String CREATE_TABLE_QUERY = TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_CATEGORY_ID + " TEXT, " +
                COLUMN_NAME_VOD_ID + " TEXT, " +
                COLUMN_NAME_VOD_TITLE + " TEXT)";
    }

    /**
     * Cover images of a title, several rows possible per vod_id, each with its uri and integer
     * pixel size.
     */
    public interface VodCoverTable extends BaseColumns {
        String TABLE_NAME = "vod_cover";
        String COLUMN_NAME_VOD_ID = "vod_id";
        String COLUMN_NAME_VOD_COVER_ID = "cover_id";
        String COLUMN_NAME_VOD_COVER_URI = "uri";
        String COLUMN_NAME_VOD_COVER_WIDTH = "width";
        String COLUMN_NAME_VOD_COVER_HEIGHT = "height";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_VOD_ID + " TEXT, " +
                COLUMN_NAME_VOD_COVER_ID + " TEXT, " +
                COLUMN_NAME_VOD_COVER_URI + " TEXT, " +
                COLUMN_NAME_VOD_COVER_WIDTH + " INTEGER, " +
                COLUMN_NAME_VOD_COVER_HEIGHT + " INTEGER)";
    }

    /**
     * Full metadata of one title, matched to VodTable and the other tables by vod_id.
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
        String COLUMN_NAME_IS_OFFLINE_CONSUMPTION = "offline_consumption";
        String COLUMN_NAME_WRITER = "writer";

        /**
         * adult_only and offline_consumption both default to 0 when an insert leaves them out, so
         * a title cached without either flag reads back as 0.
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
                COLUMN_NAME_IS_OFFLINE_CONSUMPTION + " INTEGER DEFAULT 0, " +
                COLUMN_NAME_WRITER + " TEXT" +
                ")";
    }

    /**
     * Links a title to each of its category ids, one row per pair, in a table named category_ids.
     */
    public interface VodCategoriesTable extends BaseColumns {
        String TABLE_NAME = "category_ids";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_CATEGORY_ID = "category_id";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_CATEGORY_ID + " TEXT)";
    }

    /**
     * One row per genre string of a title; three genres give three rows with the same vod_id.
     */
    public interface VodGenresTable extends BaseColumns {
        String TABLE_NAME = "genres";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_GENRE = "genre";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_GENRE + " TEXT)";
    }

    /**
     * Stream entries of a title, each identified by movie_id, which SubtitlesTable and VoicesTable
     * also use.
     */
    public interface MoviesTable extends BaseColumns {
        String TABLE_NAME = "movies";

        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_STREAM_ID = "stream_id";
        String COLUMN_STREAM_TYPE = "stream_type";
        String COLUMN_STREAM_URL = "stream_url";

        /**
         * movie_id is created before vod_id, opposite to the constant order above, so reading by
         * column index must follow this string.
         */
        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_STREAM_ID + " TEXT, " +
                COLUMN_STREAM_TYPE + " TEXT, " +
                COLUMN_STREAM_URL + " TEXT" +
                ")";
    }


    /**
     * Same column layout as MoviesTable, with trailer_id in place of movie_id.
     */
    public interface TrailersTable extends BaseColumns {
        String TABLE_NAME = "trailers";

        String COLUMN_TRAILER_ID = "trailer_id";
        String COLUMN_VOD_ID = "vod_id";
        String COLUMN_STREAM_ID = "stream_id";
        String COLUMN_STREAM_TYPE = "stream_type";
        String COLUMN_STREAM_URL = "stream_url";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_TRAILER_ID + " TEXT, " +
                COLUMN_VOD_ID + " TEXT, " +
                COLUMN_STREAM_ID + " TEXT, " +
                COLUMN_STREAM_TYPE + " TEXT, " +
                COLUMN_STREAM_URL + " TEXT" +
                ")";
    }

    /**
     * One row per subtitle language, tied to a movie by movie_id rather than vod_id.
     */
    public interface SubtitlesTable extends BaseColumns {
        String TABLE_NAME = "subtitles";

        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_SUBTITLE_LANG = "subtitle_lang";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_SUBTITLE_LANG + " TEXT)";
    }

    /**
     * One row per voice language, keyed by movie_id like SubtitlesTable.
     */
    public interface VoicesTable extends BaseColumns {
        String TABLE_NAME = "voices";

        String COLUMN_MOVIE_ID = "movie_id";
        String COLUMN_VOICE_LANG = "voice_lang";

        String CREATE_TABLE_QUERY = TABLE_NAME + " " + "(" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_MOVIE_ID + " TEXT, " +
                COLUMN_VOICE_LANG + " TEXT)";
    }
}
