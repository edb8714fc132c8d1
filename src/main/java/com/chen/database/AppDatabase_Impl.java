/*
 * Supplies Room's open helper for this database. On a fresh file it creates the user table and the
 * master table with the identity hash. On an older version Room runs the migrations, and on every
 * open it validates the columns and starts the invalidation tracker. The same IDENTITY_HASH is
 * written at creation and passed as the expected hash, so a file written with a different schema
 * is detected. clearAllTables empties the user table inside a transaction.
 */
package com.chen.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The AppDatabase that Room's builder instantiates (by the "_Impl" name): creates the "user"
 * table, runs the registered migrations and checks the schema on open.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * This column list must stay in step with onValidateSchema, UserDao's mappings and the
     * migrations. A new install gets this table, while an upgraded one gets the migrated table.
     */
    static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`imAppId` INTEGER NOT NULL, `imId` TEXT, `imUserSig` TEXT, `httpToken` TEXT, `icon` TEXT, `name` TEXT, "
            + "`userId` TEXT, `serviceId` TEXT, `loginName` TEXT, `loginPassword` TEXT, `loginType` INTEGER NOT NULL, "
            + "`userPhone` TEXT, `userEmail` TEXT)";
    private static final String IDENTITY_HASH = "app_database_user_v3";

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_USER);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads the hash back from row 42 of room_master_table when it opens the
                // file.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `user`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeping the opened database and starting the tracker here lets Room's
                // invalidation tracker watch the user table.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                try (android.database.Cursor cursor = db.query("PRAGMA table_info(`user`)")) {
                    java.util.Set<String> columns = new java.util.HashSet<>();
                    while (cursor.moveToNext()) columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    for (String column : new String[]{"id", "imAppId", "imId", "imUserSig", "httpToken", "icon", "name",
                            "userId", "serviceId", "loginName", "loginPassword", "loginType", "userPhone", "userEmail"}) {
                        if (!columns.contains(column)) {
                            // The first absent column fails the check, e.g. a table without
                            // userPhone reports user(userPhone) missing, followed by the columns
                            // found.
                            return new RoomOpenHelper.ValidationResult(false, "user(" + column + ") missing: " + columns);
                        }
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "user");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // endTransaction in finally ends the transaction even when the DELETE throws. Without
            // setTransactionSuccessful, the delete is rolled back.
            beginTransaction();
            db.execSQL("DELETE FROM `user`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
