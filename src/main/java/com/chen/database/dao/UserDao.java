/*
 * Wraps the RoomDatabase's writable SQLite handle. Reads go through query, which turns each cursor
 * row into a User by column name. Writes turn a User into ContentValues with toValues. Rows are
 * identified by id: insert leaves it to AUTOINCREMENT and copies it back into the User, and update
 * and delete then match on it.
 */
package com.chen.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.chen.database.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "user" table of the app database. Every call runs on the caller's thread,
 * so callers use the repository's executor.
 */
public class UserDao {
    private final RoomDatabase database;

    public UserDao(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteDatabase db() {
        // Asking the open helper each time opens the database on first use, which is when creation
        // or migration runs.
        return database.getOpenHelper().getWritableDatabase();
    }

    public List<User> getAll() {
        return query("SELECT * FROM `user` ORDER BY `id`", new Object[0]);
    }

    /**
     * The stored account with this login name, or null.
     */
    public User findUserByLoginPassword(String loginName) {
        // Only loginName is matched; a null name matches no row, since = NULL is never true in
        // SQL.
        List<User> users = query("SELECT * FROM `user` WHERE `loginName` = ? LIMIT 1", new Object[]{loginName});
        return users.isEmpty() ? null : users.get(0);
    }

    public long insert(User user) {
        ContentValues values = toValues(user);
        // Dropping id lets AUTOINCREMENT pick a fresh one, so inserting the same User twice makes
        // two rows.
        values.remove("id");
        long id = db().insert("user", SQLiteDatabase.CONFLICT_REPLACE, values);
        // A non-positive result leaves user.id unchanged.
        if (id > 0) user.id = id;
        return id;
    }

    public int update(User user) {
        // Returns the number of rows changed. That is 0 when no row has user.id, e.g. a User that
        // was never inserted and still carries id 0.
        return db().update("user", SQLiteDatabase.CONFLICT_REPLACE, toValues(user), "`id` = ?", new Object[]{user.id});
    }

    public int delete(User user) {
        return db().delete("user", "`id` = ?", new Object[]{user.id});
    }

    public void clearSavedPasswords() {
        // Rows whose password is NULL or already empty are left as they are, so a NULL stays NULL.
        db().execSQL("UPDATE `user` SET `loginPassword` = '' WHERE `loginPassword` IS NOT NULL AND `loginPassword` != ''");
    }

    private List<User> query(String sql, Object[] args) {
        List<User> users = new ArrayList<>();
        // getColumnIndexOrThrow throws if a column is absent, and try-with-resources closes the
        // cursor either way.
        try (Cursor cursor = database.query(sql, args)) {
            while (cursor.moveToNext()) {
                User user = new User();
                user.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                user.imAppId = cursor.getInt(cursor.getColumnIndexOrThrow("imAppId"));
                user.imId = cursor.getString(cursor.getColumnIndexOrThrow("imId"));
                user.imUserSig = cursor.getString(cursor.getColumnIndexOrThrow("imUserSig"));
                user.httpToken = cursor.getString(cursor.getColumnIndexOrThrow("httpToken"));
                user.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                user.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                user.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
                user.serviceId = cursor.getString(cursor.getColumnIndexOrThrow("serviceId"));
                user.loginName = cursor.getString(cursor.getColumnIndexOrThrow("loginName"));
                user.loginPassword = cursor.getString(cursor.getColumnIndexOrThrow("loginPassword"));
                user.loginType = cursor.getInt(cursor.getColumnIndexOrThrow("loginType"));
                user.userPhone = cursor.getString(cursor.getColumnIndexOrThrow("userPhone"));
                user.userEmail = cursor.getString(cursor.getColumnIndexOrThrow("userEmail"));
                users.add(user);
            }
        }
        return users;
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        // id is included so that update writes every column; insert removes it before use.
        values.put("id", user.id);
        values.put("imAppId", user.imAppId);
        values.put("imId", user.imId);
        values.put("imUserSig", user.imUserSig);
        values.put("httpToken", user.httpToken);
        values.put("icon", user.icon);
        values.put("name", user.name);
        values.put("userId", user.userId);
        values.put("serviceId", user.serviceId);
        values.put("loginName", user.loginName);
        values.put("loginPassword", user.loginPassword);
        values.put("loginType", user.loginType);
        values.put("userPhone", user.userPhone);
        values.put("userEmail", user.userEmail);
        return values;
    }
}
