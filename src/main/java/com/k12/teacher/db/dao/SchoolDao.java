/*
 * Reads school courses kept on the device from a local SQLite database, where each row keys a
 * SchoolBean's JSON by course id. The helper is created once, on first use, and then shared; each
 * query opens a cursor, parses the stored JSON back into a bean and closes the cursor.
 */
package com.k12.teacher.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.k12.teacher.bean.school.SchoolBean;
import com.k12.teacher.common.GlobaleParms;

import z.frame.ICommon;
import z.frame.JsonTree;

/** School courses kept on this device (table xt: course id and the course as JSON). */
public class SchoolDao {
    private static SQLiteOpenHelper sHelper;

    /**
     * Synchronized so that two first callers cannot each create a helper; the file and table are
     * made through onCreate on the first getWritableDatabase.
     */
    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(ICommon.app.ctx, "school.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // course_id as the primary key allows one row per course.
                    db.execSQL("CREATE TABLE " + GlobaleParms.TABLE_XT + " (course_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** The kept course with this id, or null. */
    public static SchoolBean querySchoolBean(String courseId) {
        // String.valueOf turns a null id into the text "null", so a null id searches for that
        // literal rather than failing.
        Cursor c = db().query(GlobaleParms.TABLE_XT, new String[]{"json"}, "course_id = ?", new String[]{String.valueOf(courseId)}, null, null, null);
        try {
            return c.moveToFirst() ? JsonTree.getObject(c.getString(0), SchoolBean.class) : null;
        } finally {
            // The finally block closes the cursor even when JSON parsing throws.
            c.close();
        }
    }
}
