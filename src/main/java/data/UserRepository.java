/*
 * Gives each repository its own single-thread executor and a DAO taken from one database shared by
 * the whole process.
 */
package data;

import android.content.Context;

import androidx.room.Room;

import com.chen.database.AppDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stored accounts: the process's AppDatabase (built once) and a single-thread executor that
 * keeps database work off the main thread and in submission order.
 */
public class UserRepository {
    public final Object executor;
    public final Object userDao;

    public UserRepository(Context context) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        this.executor = service;
        this.userDao = getDatabase(context).userDao();
    }

    public static AppDatabase getDatabase(Context context) {
        // Double-checked: the common path skips the lock, and the second check under the class
        // lock keeps two threads from each building a database.
        if (AppDatabase.instance == null) {
            synchronized (AppDatabase.class) {
                if (AppDatabase.instance == null) {
                    // The application context keeps the database from holding on to an activity,
                    // and the migrations are added in the order shown.
                    AppDatabase.instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                            .addMigrations(AppDatabase.baseMigration).addMigrations(AppDatabase.followUpMigration).build();
                }
            }
        }
        return AppDatabase.instance;
    }
}
