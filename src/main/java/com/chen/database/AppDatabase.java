/*
 * Declares the schema version, the single-instance field and the two migrations that bring an
 * older database up to version 3; AppDatabase_Impl supplies the tables and reuses VERSION. userDao
 * hands out one lazily built UserDao per database object.
 */
package com.chen.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.chen.database.dao.UserDao;

/**
 * The app's database ("app_database", version 3) holding the stored accounts. One instance per
 * process, built with both migrations; the implementation is AppDatabase_Impl.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static final int VERSION = 3;

    /**
     * volatile, so an instance written by one thread is seen fully by the others.
     */
    public static volatile AppDatabase instance;

    /** Version 1 to 2: the bound phone and e-mail of each account. */
    public static final Migration baseMigration = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The added columns are nullable TEXT, so existing rows get NULL for both.
            database.execSQL("ALTER TABLE `user` ADD COLUMN `userPhone` TEXT");
            database.execSQL("ALTER TABLE `user` ADD COLUMN `userEmail` TEXT");
        }
    };

    /** Version 2 to 3: passwords are no longer kept in the database. */
    public static final Migration followUpMigration = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("UPDATE `user` SET `loginPassword` = ''");
        }
    };

    private UserDao userDao;

    /**
     * synchronized, so two threads asking at once still share one DAO.
     */
    public synchronized UserDao userDao() {
        if (userDao == null) userDao = new UserDao(this);
        return userDao;
    }
}
