/*
 * Singleton gateway to one SQLite file holding two tables, created together the first time the
 * database is opened. Search history rows are turned into SearchHistoryItem objects, with a
 * PoiModel attached only for POI rows, and read back newest first. updateTime moves an entry to
 * the top by stamping it with the current time instead of inserting a duplicate row. Trips are
 * stored and returned as raw ContentValues keyed by column name. Every method opens the database
 * through the same helper, so close only ends the current connection.
 */
package com.priratia.svwentrynaviapp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history in the database "svw_history.db", table "SearchHistoryTable": one row per
 * POI (searchType 1, with the POI's fields) or keyword (searchType 2), ordered by time. Table and
 * column names come from the callers' constants; every value goes in as an SQL parameter. The
 * scheduled trips are in table "TripTable".
 */
public class HistoryDbManager {
    private static final String DB_NAME = "svw_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "SearchHistoryTable";
    private static final String COL_TIME = "time";
    private static final String COL_SEARCH_TYPE = "searchType";
    private static final String COL_KEYWORDS = "keyWords";
    private static final String COL_POI_ID = "poiId";
    private static final String COL_NAME = "name";
    private static final String COL_ADDRESS = "address";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_CITY = "city";
    private static final String COL_PROVINCE = "province";
    private static final String COL_AD_CODE = "adCode";
    private static final String TRIP_TABLE = "TripTable";

    private static HistoryDbManager instance;

    private final SQLiteOpenHelper helper;

    private HistoryDbManager(Context context) {
        // onCreate runs only when the database file does not exist yet, and it creates both tables
        // at once.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_TIME + " INTEGER, " + COL_SEARCH_TYPE + " INTEGER, " + COL_KEYWORDS + " TEXT, "
                        + COL_POI_ID + " TEXT, " + COL_NAME + " TEXT, " + COL_ADDRESS + " TEXT, "
                        + COL_LATITUDE + " REAL, " + COL_LONGITUDE + " REAL, " + COL_CITY + " TEXT, "
                        + COL_PROVINCE + " TEXT, " + COL_AD_CODE + " TEXT)");
                db.execSQL("CREATE TABLE " + TRIP_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                        + "name TEXT, address TEXT, latitude REAL, longitude REAL, startTime TEXT, repeatNum INTEGER, "
                        + "selfDefined TEXT, stopNum INTEGER, stopTime TEXT, stopCount TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized HistoryDbManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an Activity alive.
            instance = new HistoryDbManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * All rows of table, newest first; an empty list when there are none.
     */
    public List<SearchHistoryItem> query(String table) {
        List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
        // Ties on time fall back to _id, so among rows with equal times the one inserted last
        // comes first.
        Cursor cursor = helper.getWritableDatabase().query(table, null, null, null, null, null,
                COL_TIME + " DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                SearchHistoryItem item = new SearchHistoryItem();
                // getColumnIndexOrThrow throws IllegalArgumentException if table lacks a column,
                // so table must have the search history schema.
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIME)));
                item.setSearchType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_SEARCH_TYPE)));
                // The keyword is read for both types; POI rows keep the keyword they were found
                // with.
                item.setKeywords(getString(cursor, COL_KEYWORDS));
                // Only POI rows get a PoiModel; keyword rows leave it null.
                if (item.getSearchType() == 1) {
                    PoiModel poi = new PoiModel();
                    poi.setPoiId(getString(cursor, COL_POI_ID));
                    poi.setName(getString(cursor, COL_NAME));
                    poi.setAddress(getString(cursor, COL_ADDRESS));
                    poi.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(COL_LATITUDE)));
                    poi.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(COL_LONGITUDE)));
                    poi.setCity(getString(cursor, COL_CITY));
                    poi.setProvince(getString(cursor, COL_PROVINCE));
                    poi.setAdCode(getString(cursor, COL_AD_CODE));
                    item.setPoiModel(poi);
                }
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Adds item as a new row with its own time; the POI columns are filled when it has a
     * PoiModel.
     */
    public void insert(SearchHistoryItem item, String table) {
        ContentValues values = new ContentValues();
        // The time comes from the item, so the caller must set it; it decides where the row sorts.
        values.put(COL_TIME, item.getTime());
        values.put(COL_SEARCH_TYPE, item.getSearchType());
        values.put(COL_KEYWORDS, item.getKeywords());
        PoiModel poi = item.getPoiModel();
        // Without a PoiModel the POI columns stay NULL.
        if (poi != null) {
            values.put(COL_POI_ID, poi.getPoiId());
            values.put(COL_NAME, poi.getName());
            values.put(COL_ADDRESS, poi.getAddress());
            values.put(COL_LATITUDE, poi.getLatitude());
            values.put(COL_LONGITUDE, poi.getLongitude());
            values.put(COL_CITY, poi.getCity());
            values.put(COL_PROVINCE, poi.getProvince());
            values.put(COL_AD_CODE, poi.getAdCode());
        }
        helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Sets the time to now on the row matched by column: "time" matches rows whose time equals
     * time (keywords unused), "keyWords" matches the keyword rows (searchType 2) whose keyword
     * equals keywords (time unused).
     */
    public void updateTime(String keywords, String column, long time) {
        ContentValues values = new ContentValues();
        // The current time puts the matched rows first in query's newest-first order.
        values.put(COL_TIME, System.currentTimeMillis());
        if (COL_TIME.equals(column)) {
            // Every row with that exact time is updated, which may be more than one; the time is
            // bound as a string parameter.
            helper.getWritableDatabase().update(TABLE, values, COL_TIME + " = ?",
                    new String[]{String.valueOf(time)});
        } else {
            // POI rows keep the keyword they were found with; only the keyword row is meant.
            helper.getWritableDatabase().update(TABLE, values,
                    column + " = ? AND " + COL_SEARCH_TYPE + " = 2", new String[]{keywords});
        }
    }

    /** Deletes the rows of table whose column equals value. */
    public void deleteRecords(String table, String column, String value) {
        // All matching rows are deleted in one statement; no match deletes nothing.
        helper.getWritableDatabase().delete(table, column + " = ?", new String[]{value});
    }

    /** Deletes all rows of table. */
    public void clearTable(String table) {
        // A null where clause makes delete remove every row.
        helper.getWritableDatabase().delete(table, null, null);
    }

    /** Adds a scheduled trip: the columns of TripTable as keys. */
    public void insertTrip(ContentValues trip) {
        helper.getWritableDatabase().insert(TRIP_TABLE, null, trip);
    }

    /** The scheduled trips, newest first, one ContentValues per row. */
    public List<ContentValues> queryTrips() {
        List<ContentValues> trips = new ArrayList<ContentValues>();
        // Trips are ordered by _id, that is the last inserted first, since they carry no time
        // column.
        Cursor cursor = helper.getWritableDatabase().query(TRIP_TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                ContentValues trip = new ContentValues();
                // Copies each column into the ContentValues under its column name.
                DatabaseUtils.cursorRowToContentValues(cursor, trip);
                trips.add(trip);
            }
        } finally {
            cursor.close();
        }
        return trips;
    }

    /** Closes the database; the next call opens it again. */
    public void close() {
        // The helper opens the database again on the next getWritableDatabase call.
        helper.close();
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
