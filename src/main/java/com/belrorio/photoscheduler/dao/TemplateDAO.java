package com.belrorio.photoscheduler.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.photoscheduler.model.Template;
import com.belrorio.photoscheduler.receiver.AlarmReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the templates table. Deleting a template here also cancels its scheduled alarm.
 * The constructor opens a writable database, and close releases it.
 */
public class TemplateDAO {

    public static final String TAG = "TemplateDAO";

    private SQLiteDatabase mDatabase;
    private DBHelper mDbHelper;
    private Context mContext;
    private String[] mAllColumns = {DBHelper.COLUMN_TEMPLATE_ID,
            DBHelper.COLUMN_TEMPLATE_NAME, DBHelper.COLUMN_TEMPLATE_DESCRIPTION,
            DBHelper.COLUMN_TEMPLATE_CAMERA_TYPE, DBHelper.COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED,
            DBHelper.COLUMN_TEMPLATE_SEND_EMAIL, DBHelper.COLUMN_TEMPLATE_WIFI_ENABLED,
            DBHelper.COLUMN_TEMPLATE_EMAIL_RECIPIENT, DBHelper.COLUMN_TEMPLATE_EMAIL_SUBJECT,
            DBHelper.COLUMN_TEMPLATE_EMAIL_TEXT, DBHelper.COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH,
            DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS, DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START,
            DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_END, DBHelper.COLUMN_TEMPLATE_SCHEDULING_REPEAT,
            DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL, DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER,
            DBHelper.COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK, DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID};

    public TemplateDAO(Context context) {
        mDbHelper = new DBHelper(context);
        mContext = context;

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
     * Inserts a template and reads it back by the new id. Every column is NOT NULL, so a null
     * string argument makes insert return -1. The read-back then finds nothing, and the method
     * returns null.
     */
    public Template createTemplate(String name, String description, int cameraType, int cameraFlashEnabled,
                                   int sendEmail, int wifiEnabled,
                                   String emailRecipient, String emailSubject, String emailText, String emailAttachmentPath,
                                   int schedulingStatus, long schedulingDateStart, long schedulingDateEnd, int schedulingRepeat, int schedulingInterval, long schedulingIntervalMultiplier, int schedulingConfirmTask, int schedulingId) {

        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
        values.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);
        values.put(DBHelper.COLUMN_TEMPLATE_CAMERA_TYPE, cameraType);
        values.put(DBHelper.COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED, cameraFlashEnabled);
        values.put(DBHelper.COLUMN_TEMPLATE_SEND_EMAIL, sendEmail);
        values.put(DBHelper.COLUMN_TEMPLATE_WIFI_ENABLED, wifiEnabled);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_RECIPIENT, emailRecipient);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_SUBJECT, emailSubject);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_TEXT, emailText);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH, emailAttachmentPath);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS, schedulingStatus);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START, schedulingDateStart);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_END, schedulingDateEnd);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_REPEAT, schedulingRepeat);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL, schedulingInterval);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER, schedulingIntervalMultiplier);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK, schedulingConfirmTask);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID, schedulingId);

        long insertId = mDatabase.insert(DBHelper.TABLE_TEMPLATES, null, values);

        Cursor cursor = mDatabase.query(DBHelper.TABLE_TEMPLATES, mAllColumns, DBHelper.COLUMN_TEMPLATE_ID + " = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Template newTemplate = cursorToTemplate(cursor);
        cursor.close();

        return newTemplate;
    }

    /**
     * Sets one numeric column of one template. The column name and value go straight into the SQL
     * text, so column must be one of the DBHelper template column constants. For example, value 0,
     * id 5 and the scheduling status column give "UPDATE templates SET scheduling_status = 0 WHERE
     * _id = 5".
     */
    public void updateTemplate(int value, long id, String column) {
        String query = "UPDATE " + DBHelper.TABLE_TEMPLATES + " SET " + column + " = " + String.valueOf(value) + " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id);
        mDatabase.execSQL(query);
    }

    /**
     * Same as the int overload. A long is needed for the date columns, which hold long values.
     */
    public void updateTemplate(long value, long id, String column) {
        String query = "UPDATE " + DBHelper.TABLE_TEMPLATES + " SET " + column + " = " + String.valueOf(value) + " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id);
        mDatabase.execSQL(query);
    }

    /**
     * Overwrites every column of the template with the given id and returns the number of rows
     * changed, which is 0 when no template has that id. Values here are bound through
     * ContentValues.
     */
    public int updateTemplate(long id, String name, String description, int cameraType, int cameraFlashEnabled,
                              int sendEmail, int wifiEnabled,
                              String emailRecipient, String emailSubject, String emailText, String emailAttachmentPath,
                              int schedulingStatus, long schedulingDateStart, long schedulingDateEnd, int schedulingRepeat, int schedulingInterval, long schedulingIntervalMultiplier, int schedulingConfirmTask, int schedulingId) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
        values.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);
        values.put(DBHelper.COLUMN_TEMPLATE_CAMERA_TYPE, cameraType);
        values.put(DBHelper.COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED, cameraFlashEnabled);
        values.put(DBHelper.COLUMN_TEMPLATE_SEND_EMAIL, sendEmail);
        values.put(DBHelper.COLUMN_TEMPLATE_WIFI_ENABLED, wifiEnabled);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_RECIPIENT, emailRecipient);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_SUBJECT, emailSubject);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_TEXT, emailText);
        values.put(DBHelper.COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH, emailAttachmentPath);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS, schedulingStatus);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START, schedulingDateStart);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_END, schedulingDateEnd);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_REPEAT, schedulingRepeat);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL, schedulingInterval);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER, schedulingIntervalMultiplier);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK, schedulingConfirmTask);
        values.put(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID, schedulingId);

        return mDatabase.update(DBHelper.TABLE_TEMPLATES, values, DBHelper.COLUMN_TEMPLATE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A null template is ignored. The alarm is cancelled before the row is deleted, using the
     * scheduling id held by the passed object rather than the stored row.
     */
    public void deleteTemplate(Template template) {
        if (template == null) {
            return;
        }

        AlarmReceiver.cancelAlarm(mContext, template.getSchedulingId());

        long id = template.getId();
        mDatabase.delete(DBHelper.TABLE_TEMPLATES, DBHelper.COLUMN_TEMPLATE_ID + " = " + id, null);
    }

    /**
     * Alarms are cancelled first because cancelAlarms reads scheduling ids from the rows that the
     * DELETE removes. Only templates with scheduling status 1 have their alarms cancelled.
     */
    public void deleteAllTemplates() {
        cancelAlarms(mContext);
        mDatabase.execSQL("DELETE FROM " + DBHelper.TABLE_TEMPLATES);
    }

    /**
     * Returns null when no row has this id.
     */
    public Template getTemplate(long id) {
        Template template;

        String query = "SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(id);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            template = cursorToTemplate(cursor);
        } else {
            template = null;
        }

        cursor.close();
        return template;
    }

    public List<Template> getAllTemplates() {
        List<Template> list = new ArrayList<>();
        // Higher scheduling status comes first, then the earliest start time within each status.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " ORDER BY " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS + " DESC , " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START + " ASC ", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template template = cursorToTemplate(cursor);
            list.add(template);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Returns the id of the first row with this exact name, or -1 when there is none. Names are
     * not unique in the schema, so with duplicates the id returned depends on the row order SQLite
     * uses.
     */
    public long templateExists(String templateName) {
        long result = -1;
        Cursor cursor = mDatabase.query(DBHelper.TABLE_TEMPLATES,
                new String[]{DBHelper.COLUMN_TEMPLATE_ID},
                DBHelper.COLUMN_TEMPLATE_NAME + " = ?",
                new String[]{templateName},
                null,
                null,
                null
        );

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            result = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID));
        }

        cursor.close();
        return result;
    }

    /**
     * Only positive scheduling ids are returned; rows with 0 or a negative value are skipped.
     * Duplicate ids are kept.
     */
    public ArrayList<Integer> getSchedulingIds() {
        ArrayList<Integer> list = new ArrayList<>();

        String query = "SELECT " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID + " FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID + " > 0";
        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID)));
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * Schedules an alarm for every template whose scheduling status is 1. The arguments are
     * positional, so their order must match the parameters of AlarmReceiver.setAlarm.
     */
    public void setAlarms(Context context) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS + " = 1", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlarmReceiver.setAlarm(context,
                    cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START)),
                    cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_END)),
                    cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL)),
                    cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER)),
                    cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK)),
                    cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_REPEAT)),
                    cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID)),
                    cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID)));
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Cancels the alarm of every template whose scheduling status is 1. Templates with any other
     * status are not touched.
     */
    public void cancelAlarms(Context context) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBHelper.TABLE_TEMPLATES + " WHERE " + DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS + " = 1", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlarmReceiver.cancelAlarm(context, cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID)));
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Returns null for a null or empty cursor, or when the _id column is absent. Any other missing
     * column is left at the Template default. An exception while reading is printed, and the
     * partly filled template is still returned.
     */
    private Template cursorToTemplate(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        Template template = new Template();
        try {
            int columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID);
            if (columnIndex == -1) return null;
            template.setId(cursor.getLong(columnIndex));

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_NAME);
            if (columnIndex != -1) {
                template.setName(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_DESCRIPTION);
            if (columnIndex != -1) {
                template.setDescription(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_CAMERA_TYPE);
            if (columnIndex != -1) {
                template.setCameraType(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_CAMERA_FLASH_ENABLED);
            if (columnIndex != -1) {
                template.setCameraFlashEnabled(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SEND_EMAIL);
            if (columnIndex != -1) {
                template.setSendEmail(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_WIFI_ENABLED);
            if (columnIndex != -1) {
                template.setWifiEnabled(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_EMAIL_RECIPIENT);
            if (columnIndex != -1) {
                template.setEmailRecipient(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_EMAIL_SUBJECT);
            if (columnIndex != -1) {
                template.setEmailSubject(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_EMAIL_TEXT);
            if (columnIndex != -1) {
                template.setEmailText(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_EMAIL_ATTACHMENT_PATH);
            if (columnIndex != -1) {
                template.setEmailAttachmentPath(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS);
            if (columnIndex != -1) {
                template.setSchedulingStatus(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_START);
            if (columnIndex != -1) {
                template.setSchedulingDateStart(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_DATE_END);
            if (columnIndex != -1) {
                template.setSchedulingDateEnd(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_REPEAT);
            if (columnIndex != -1) {
                template.setSchedulingRepeat(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL);
            if (columnIndex != -1) {
                template.setSchedulingInterval(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_INTERVAL_MULTIPLIER);
            if (columnIndex != -1) {
                template.setSchedulingIntervalMultiplier(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_CONFIRM_TASK);
            if (columnIndex != -1) {
                template.setSchedulingConfirmTask(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_SCHEDULING_ID);
            if (columnIndex != -1) {
                template.setSchedulingId(cursor.getInt(columnIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return template;
    }
}
