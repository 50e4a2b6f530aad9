package com.belrorio.photoscheduler.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.photoscheduler.model.Email;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the emails table. Each instance opens its own helper and writable database in
 * the constructor, and close releases both.
 */
public class EmailDAO {

    public static final String TAG = "EmailDAO";

    private SQLiteDatabase mDatabase;
    private DBHelper mDbHelper;
    private Context mContext;
    private String[] mAllColumns = {DBHelper.COLUMN_EMAIL_ID,
            DBHelper.COLUMN_EMAIL_ADDRESS, DBHelper.COLUMN_EMAIL_SUBJECT,
            DBHelper.COLUMN_EMAIL_TEXT, DBHelper.COLUMN_EMAIL_ATTACHMENT_FILE_PATH, DBHelper.COLUMN_EMAIL_ERROR,
            DBHelper.COLUMN_EMAIL_TIMESTAMP};

    public EmailDAO(Context context) {
        mContext = context;
        mDbHelper = new DBHelper(context);

        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * Inserts a row and reads it back by the returned id. When the insert fails, insert returns
     * -1, the read finds no row, and the method returns null.
     */
    public Email createEmail(String email, String subject, String text, String attachmentFilePath, int error, long timestamp) {

        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_EMAIL_ADDRESS, email);
        values.put(DBHelper.COLUMN_EMAIL_SUBJECT, subject);
        values.put(DBHelper.COLUMN_EMAIL_TEXT, text);
        values.put(DBHelper.COLUMN_EMAIL_ATTACHMENT_FILE_PATH, attachmentFilePath);
        values.put(DBHelper.COLUMN_EMAIL_ERROR, error);
        values.put(DBHelper.COLUMN_EMAIL_TIMESTAMP, timestamp);

        long insertId = mDatabase.insert(DBHelper.TABLE_EMAILS, null, values);

        Cursor cursor = mDatabase.query(DBHelper.TABLE_EMAILS, mAllColumns,
                DBHelper.COLUMN_EMAIL_ID + " = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Email newEmail = cursorToEmail(cursor);
        cursor.close();

        return newEmail;
    }

    /**
     * The column name is concatenated into the SQL, so it must be one of the DBHelper email column
     * constants; only the value is bound. With no WHERE clause, every row is changed.
     */
    public void updateAllEmails(String value, String column) {
        String query = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = ?";
        mDatabase.execSQL(query, new Object[]{String.valueOf(value)});
    }

    /**
     * The int goes directly into the statement text. For example, value 1 with the error column
     * gives "SET error = 1".
     */
    public void updateAllEmails(int value, String column) {
        String query = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = " + String.valueOf(value);
        mDatabase.execSQL(query);
    }

    public void updateEmail(String value, long id, String column) {
        String query = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = ? WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(id);
        mDatabase.execSQL(query, new Object[]{String.valueOf(value)});
    }

    public void updateEmail(int value, long id, String column) {
        String query = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " + column + " = " + String.valueOf(value) + " WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(id);
        mDatabase.execSQL(query);
    }

    public void deleteEmail(Email email) {
        mDatabase.delete(DBHelper.TABLE_EMAILS, DBHelper.COLUMN_EMAIL_ID + " = " + email.get_id(), null);
    }

    public void deleteAllEmails() {
        mDatabase.execSQL("DELETE FROM " + DBHelper.TABLE_EMAILS);
    }

    public List<Email> getAllEmails() {
        List<Email> list = new ArrayList<>();

        // Rows sort by error ascending, then by timestamp. Rows with error 0 come before rows with
        // error 1, oldest first within each group.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBHelper.TABLE_EMAILS + " ORDER BY " + DBHelper.COLUMN_EMAIL_ERROR + ", " + DBHelper.COLUMN_EMAIL_TIMESTAMP, null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Email email = cursorToEmail(cursor);
                list.add(email);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Returns the oldest row whose error is 0, or null when there is none. LIMIT 1 means the loop
     * runs at most once.
     */
    public Email getEmailToSend() {
        Email email = null;

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBHelper.TABLE_EMAILS + " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0 ORDER BY " + DBHelper.COLUMN_EMAIL_TIMESTAMP + " LIMIT 1", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            email = cursorToEmail(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return email;
    }

    public Email getEmailById(long id) {
        Cursor cursor = mDatabase.query(DBHelper.TABLE_EMAILS,
                mAllColumns,
                DBHelper.COLUMN_EMAIL_ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // cursorToEmail returns null for an empty cursor, so an unknown id yields null.
        Email email = cursorToEmail(cursor);

        cursor.close();

        return email;
    }

    public boolean emailExists(long id) {
        boolean result = false;
        String query = "SELECT " + DBHelper.COLUMN_EMAIL_ID + " FROM " + DBHelper.TABLE_EMAILS + " WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(id);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            result = true;
        }

        cursor.close();
        return result;
    }

    public int getEmailsCount() {
        // Counts rows by selecting a constant per row and reading the cursor's row count.
        String countQuery = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS;
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public int getPendingEmailsCount() {
        String countQuery = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS + " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0";
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it reads the current row, so the caller
     * must have positioned the cursor first.
     */
    protected Email cursorToEmail(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        Email email = new Email();

        email.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ID)));
        email.setEmail(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ADDRESS)));
        email.setSubject(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_SUBJECT)));
        email.setText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TEXT)));
        email.setAttachmentFilePath(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ATTACHMENT_FILE_PATH)));
        email.setError(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ERROR)));
        email.setTimestamp(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TIMESTAMP)));

        return email;
    }
}
