/*
 * Keeps past trips in a local SQLite table whose columns mirror CarHisAddress field for field.
 * save first deletes any row with the same start and end coordinates, then inserts the new one.
 * Each coordinate pair therefore appears once, and its row carries the latest save_time.
 * getInstance builds a new helper on every call, each on the application context, so no Activity
 * is held.
 */
package com.elrevex.enterprisehouse100.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;

/**
 * The trips called by car (start and end), kept on the device; a trip called again replaces its
 * older entry.
 */
public class CarHisAddressDao extends SQLiteOpenHelper {
    private static final String TABLE = "car_his_address";

    private CarHisAddressDao(Context context) {
        // Database version 1. onCreate runs only when the database file does not exist yet.
        super(context.getApplicationContext(), "car_his_address.db", null, 1);
    }

    public static CarHisAddressDao getInstance(Context context) {
        return new CarHisAddressDao(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, so a re-saved trip gets a new, higher id instead of its old one.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " start_address_name TEXT, start_address_displayname TEXT, start_city TEXT,"
                + " start_city_id INTEGER, start_lat REAL, start_lng REAL,"
                + " end_address_name TEXT, end_address_displayname TEXT, end_city TEXT,"
                + " end_city_id INTEGER, end_lat REAL, end_lng REAL, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(CarHisAddress address) {
        ContentValues values = new ContentValues();
        values.put("start_address_name", address.start_address_name);
        values.put("start_address_displayname", address.start_address_displayname);
        values.put("start_city", address.start_city);
        values.put("start_city_id", address.start_city_id);
        values.put("start_lat", address.start_lat);
        values.put("start_lng", address.start_lng);
        values.put("end_address_name", address.end_address_name);
        values.put("end_address_displayname", address.end_address_displayname);
        values.put("end_city", address.end_city);
        values.put("end_city_id", address.end_city_id);
        values.put("end_lat", address.end_lat);
        values.put("end_lng", address.end_lng);
        values.put("save_time", address.save_time);
        SQLiteDatabase db = getWritableDatabase();
        // The match uses only the four coordinates. Two trips with the same points but different
        // names or cities count as the same trip.
        db.delete(TABLE, "start_lat = ? AND start_lng = ? AND end_lat = ? AND end_lng = ?",
                new String[]{address.start_lat + "", address.start_lng + "", address.end_lat + "", address.end_lng + ""});
        // The insert comes after the delete, so the new entry survives. In the other order the new
        // row would match and be deleted too.
        db.insert(TABLE, null, values);
    }
}
