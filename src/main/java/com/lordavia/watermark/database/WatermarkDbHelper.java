/*
 * Creates and versions watermark.db, which has five tables: text marks, recent uses, unlock
 * records, fonts and uri marks. getInstance hands out one shared helper built on the application
 * context. A fresh install runs onCreate, which builds the version 3 schema directly. An existing
 * database runs onUpgrade, which matches the exact pair of old and new versions: 1 to 2, 2 to 3,
 * or 1 to 3. Any other pair leaves the schema unchanged.
 */
package com.lordavia.watermark.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 水印 Helper
 */
public class WatermarkDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "watermark.db";
    /**
     * Raising this number makes existing databases run onUpgrade. A new version needs a matching
     * branch there as well as the new schema in onCreate.
     */
    private static int databaseVersion = 3; // 最新数据库版本号
    private static WatermarkDbHelper instance;

    public WatermarkDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    public static WatermarkDbHelper getInstance(Context context) {
        // Created lazily on first use. The application context is used so the shared instance does
        // not hold the caller's short-lived context.
        if (instance == null) {
            instance = new WatermarkDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private void createUnlockTable(SQLiteDatabase db) {
        db.execSQL("create table t_unlock_record(_id integer PRIMARY KEY AUTOINCREMENT, _data varchar(50) ,resource_type int)");
    }
    private void createFontAndUriTables(SQLiteDatabase db) {
        db.execSQL("create table t_fonts(_id integer PRIMARY KEY AUTOINCREMENT, name varchar(50) , _data varchar(255) ,is_attached int)");
        // ALTER TABLE ADD COLUMN fails if the column already exists. This step can therefore run
        // only on a t_text_mark that lacks all seven columns, which is the version 2 table.
        addTextMarkColumns(db);
        db.execSQL("create table t_uri_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(255), _data varchar(255) )");
    }

    private void addTextMarkColumns(SQLiteDatabase db) {
        // SQLite appends added columns at the end, so an upgraded table orders its columns
        // differently from onCreate. The DAO looks columns up by name, so the order does not
        // matter.
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  text_background_color int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  use_background int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  width_style int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  use_shadow int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  shadow_color int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  shadow_blur int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  padding int");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Must equal the version 1 tables plus every upgrade step. Otherwise fresh and upgraded
        // databases end up with different columns.
        db.execSQL("create table t_text_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _text text, alignment int,text_size number,text_style int,text_color int,text_face_path varchar(50),deletable int,visible int,text_background_color int,padding int,use_background int,width_style int,use_shadow int,shadow_color int,shadow_blur int)");
        db.execSQL("create table t_recent(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _data varchar(50), mark_type int,use_at int)");
        db.execSQL("create table t_unlock_record(_id integer PRIMARY KEY AUTOINCREMENT, _data varchar(50) ,resource_type int)");
        db.execSQL("create table t_fonts(_id integer PRIMARY KEY AUTOINCREMENT, name varchar(50) , _data varchar(255) ,is_attached int)");
        db.execSQL("create table t_uri_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(255), _data varchar(255) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from 1 to 3 takes the third branch and runs both steps in order, creating the
        // unlock table before the font, uri and text-mark changes.
        if(oldVersion == 1 && newVersion == 2){
            createUnlockTable(db);
        }else if(oldVersion == 2 && newVersion == 3){
            createFontAndUriTables(db);
        }else if(oldVersion == 1 && newVersion ==3){//单步升级
            createUnlockTable(db);
            createFontAndUriTables(db);
        }
    }
}
