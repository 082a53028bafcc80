package com.david.oviedotourist.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.david.oviedotourist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Database for the user's favourite sites and sites to visit.
 */

public class MySitesDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "live_tour.db";
    private static final int VERSION = 1;

    public MySitesDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each row holds one site in one list. saveSite fills either favourite or visit and leaves
        // the other column null.
        sqLiteDatabase.execSQL("CREATE TABLE live_tour (_id INTEGER PRIMARY KEY AUTOINCREMENT, favourite TEXT, visit TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Check if a site is on the database.
     *
     * @param site Site to check
     * @param favouriteOrVisit String to use as table field
     * @return Result of the search
     */
    public boolean searchSite(String site, String favouriteOrVisit) {
        SQLiteDatabase database = this.getReadableDatabase();
        // Column names cannot be bound as ? parameters, so favouriteOrVisit is spliced in and must
        // be exactly favourite or visit.
        Cursor cursor = database.rawQuery("SELECT * FROM live_tour WHERE " + favouriteOrVisit + " = ?",
                new String[]{String.valueOf(site)});

        // Zero matching rows means the site is not in that list.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * Save site on the database.
     *
     * @param context Current context
     * @param site Site to save
     * @param list List to use as table field
     */
    public void saveSite(Context context, String site, String list) {
        // list is compared to the resource labels, not to column names. Index 0 means favourite
        // and index 1 means visit. Any other value changes nothing.
        String favourite = context.getResources().getStringArray(R.array.list_types)[0];
        String visit = context.getResources().getStringArray(R.array.list_types)[1];
        SQLiteDatabase database = this.getWritableDatabase();

        // searchSite runs first so the same site is never stored twice in one list.
        if (list.equals(favourite) && !searchSite(site, "favourite")) {
            database.execSQL("INSERT INTO live_tour VALUES (null, ?, null)", new Object[]{String.valueOf(site)});
        } else if (list.equals(visit) && !searchSite(site, "visit")) {
            database.execSQL("INSERT INTO live_tour VALUES (null, null, ?)", new Object[]{String.valueOf(site)});
        }

        database.close();
    }

    /**
     * Delete site from the database.
     *
     * @param context Current context
     * @param site Site to delete
     * @param list List to use as table field
     */
    public void deleteSite(Context context, String site, String list) {
        String favourite = context.getResources().getStringArray(R.array.list_types)[0];
        String visit = context.getResources().getStringArray(R.array.list_types)[1];
        SQLiteDatabase database = this.getWritableDatabase();

        if (list.equals(favourite) && searchSite(site, "favourite")) {
            database.execSQL("DELETE FROM live_tour WHERE favourite = ?", new Object[]{String.valueOf(site)});
        } else if (list.equals(visit) && searchSite(site, "visit")) {
            database.execSQL("DELETE FROM live_tour WHERE visit = ?", new Object[]{String.valueOf(site)});
        }

        database.close();
    }

    /**
     * @param favouriteOrVisit String to use as table field
     * @return List with every site that belongs to the field
     */
    public List<String> mySiteList(String favouriteOrVisit) {
        List<String> mySiteList = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Every row is returned, so rows of the other list add a null entry. Callers must skip
        // nulls.
        Cursor cursor = database.rawQuery("SELECT " + favouriteOrVisit + " FROM live_tour", null);

        while (cursor.moveToNext()) {
            mySiteList.add(cursor.getString(0));
        }

        cursor.close();
        database.close();

        return mySiteList;
    }

}
