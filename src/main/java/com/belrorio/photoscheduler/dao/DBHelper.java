package com.belrorio.photoscheduler.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. onCreate runs only
     * when the database file does not exist yet, so a new table or column on an installed app
     * needs a higher version.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "photo.scheduler";

    public static final String TABLE_TEMPLATES = "templates";
    public static final String TABLE_EMAILS = "emails";

    /**
     * Android cursor adapters expect the key column to be named _id.
     */
    public static final String COLUMN_TEMPLATE_ID = "_id";
    public static final String COLUMN_TEMPLATE_NAME = "name";
    public static final String COLUMN_TEMPLATE_DESCRIPTION = "description";
    public static final String COLUMN_TEMPLATE_CAMERA_TYPE = "camera_type";
    public static final String COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED = "camera_flash_enabled";
    public static final String COLUMN_TEMPLATE_SEND_EMAIL = "send_email";
    public static final String COLUMN_TEMPLATE_WIFI_ENABLED = "wifi_enabled";
    public static final String COLUMN_TEMPLATE_EMAIL_RECIPIENT = "email_recipient";
    public static final String COLUMN_TEMPLATE_EMAIL_SUBJECT = "email_subject";
    public static final String COLUMN_TEMPLATE_EMAIL_TEXT = "email_text";
    public static final String COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH = "email_attachment_path";
    public static final String COLUMN_TEMPLATE_SCHEDULING_STATUS = "scheduling_status";
    public static final String COLUMN_TEMPLATE_SCHEDULING_DATE_START = "scheduling_date_start";
    public static final String COLUMN_TEMPLATE_SCHEDULING_DATE_END = "scheduling_date_end";
    public static final String COLUMN_TEMPLATE_SCHEDULING_REPEAT = "scheduling_repeat";
    public static final String COLUMN_TEMPLATE_SCHEDULING_INTERVAL = "scheduling_interval";
    public static final String COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER = "scheduling_interval_multiplier";
    /**
     * The stored column name differs from the constant's name. Changing the string would stop it
     * matching the column in existing databases.
     */
    public static final String COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK = "scheduling_auto_task";
    public static final String COLUMN_TEMPLATE_SCHEDULING_ID = "scheduling_id";

    public static final String COLUMN_EMAIL_ID = "_id";
    public static final String COLUMN_EMAIL_ADDRESS = "email";
    public static final String COLUMN_EMAIL_SUBJECT = "subject";
    public static final String COLUMN_EMAIL_TEXT = "text";
    public static final String COLUMN_EMAIL_ATTACHMENT_FILE_PATH = "attachment_file_path";
    public static final String COLUMN_EMAIL_ERROR = "error";
    public static final String COLUMN_EMAIL_TIMESTAMP = "timestamp";

    /**
     * Every column is NOT NULL, so an insert that puts a null into any of them fails and
     * SQLiteDatabase.insert returns -1. AUTOINCREMENT keeps ids from being reused after deletes.
     */
    private static final String SQL_CREATE_TABLE_TEMPLATES = "CREATE TABLE "
            + TABLE_TEMPLATES
            + "("
            + COLUMN_TEMPLATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TEMPLATE_NAME + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_DESCRIPTION + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_CAMERA_TYPE + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SEND_EMAIL + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_WIFI_ENABLED + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_EMAIL_RECIPIENT + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_EMAIL_SUBJECT + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_EMAIL_TEXT + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH + " TEXT NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_STATUS + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_DATE_START + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_DATE_END + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_REPEAT + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_INTERVAL + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK + " INTEGER NOT NULL, "
            + COLUMN_TEMPLATE_SCHEDULING_ID + " INTEGER NOT NULL "
            + ");";

    private static final String SQL_CREATE_TABLE_EMAILS = "CREATE TABLE "
            + TABLE_EMAILS
            + "("
            + COLUMN_EMAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EMAIL_ADDRESS + " TEXT NOT NULL, "
            + COLUMN_EMAIL_SUBJECT + " TEXT NOT NULL, "
            + COLUMN_EMAIL_TEXT + " TEXT NOT NULL, "
            + COLUMN_EMAIL_ATTACHMENT_FILE_PATH + " TEXT NOT NULL, "
            + COLUMN_EMAIL_ERROR + " INTEGER NOT NULL, "
            + COLUMN_EMAIL_TIMESTAMP + " INTEGER NOT NULL "
            + ");";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Both tables are created together on first open, and no other path here creates them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_TEMPLATES);
        db.execSQL(SQL_CREATE_TABLE_EMAILS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading the database from version " + oldVersion + " to "
                + newVersion);
    }
}
