/*
 * Checks the account table behind UserDao: storing accounts without their password, lookups and
 * in-place updates, migration from a version-1 file, and the start-up job that clears stored
 * passwords. Each test deletes the database file and clears AppDatabase.instance first, so every
 * open builds the database afresh. It then reaches the DAO and the executor that owns database
 * work through a TaskDispatcher. All DAO calls go through onDbThread, which submits to that
 * executor and blocks for the result.
 */
package com.chen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import app.connection.TaskDispatcher;
import app.wallet.handlers.WalletActionRunnable;

import com.chen.database.dao.UserDao;
import com.chen.database.entity.User;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    private Application app;
    private ExecutorService executor;
    private UserDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton is cleared so that the next open reads the freshly deleted file instead of
        // reusing a connection from an earlier test.
        AppDatabase.instance = null;
        app.deleteDatabase("app_database");
    }

    @After
    public void tearDown() {
        if (executor != null) {
            // The executor and the open database are released after each test so that the next
            // setUp can delete the file.
            executor.shutdownNow();
        }
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    private void open() {
        TaskDispatcher accounts = new TaskDispatcher((ContextWrapper) app);
        // The dispatcher carries the executor in its second slot and the DAO in its first. Both
        // belong to the same opened database.
        executor = (ExecutorService) accounts.second;
        dao = (UserDao) accounts.first;
    }

    private <T> T onDbThread(Callable<T> work) throws Exception {
        // The call blocks until the work runs on the executor. A failure inside arrives as an
        // ExecutionException.
        return executor.submit(work).get();
    }

    private static User account(String loginName, String password) {
        User user = new User();
        user.imAppId = 1400000001;
        user.imId = "im_" + loginName;
        user.loginName = loginName;
        user.loginPassword = password;
        user.loginType = 1;
        return user;
    }

    @Test
    public void accountsAreStoredWithoutPasswordFoundByLoginNameAndUpdatedInPlace() throws Exception {
        open();
        User saved = account("alice", "secret");
        // withoutPassword is applied before insert, so the stored row has an empty password while
        // the login name and IM id are kept.
        long id = onDbThread(() -> dao.insert(saved.withoutPassword()));
        assertTrue(id > 0);
        // The lookup is by login name, whatever its method name says. An unknown name gives null.
        User found = onDbThread(() -> dao.findUserByLoginPassword("alice"));
        assertEquals(id, found.id);
        assertEquals("", found.loginPassword);
        assertEquals("im_alice", found.imId);
        assertNull(onDbThread(() -> dao.findUserByLoginPassword("bob")));

        found.name = "Alice";
        found.userPhone = "13800000000";
        // The update matches the row by its id and reports one changed row. getAll then still
        // shows a single account.
        assertEquals(1, (int) onDbThread(() -> dao.update(found)));
        List<User> all = onDbThread(dao::getAll);
        assertEquals(1, all.size());
        assertEquals("Alice", all.get(0).name);
        assertEquals("13800000000", all.get(0).userPhone);

        assertEquals(1, (int) onDbThread(() -> dao.delete(found)));
        assertTrue(onDbThread(dao::getAll).isEmpty());
    }

    @Test
    public void aVersionOneDatabaseMigratesKeepingAccountsAndDroppingPasswords() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app_database"), null);
        // The version-1 table has no userPhone or userEmail column. Setting the version to 1 makes
        // the next open run the migration on this row.
        old.execSQL("CREATE TABLE `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imAppId` INTEGER NOT NULL, "
                + "`imId` TEXT, `imUserSig` TEXT, `httpToken` TEXT, `icon` TEXT, `name` TEXT, `userId` TEXT, "
                + "`serviceId` TEXT, `loginName` TEXT, `loginPassword` TEXT, `loginType` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO `user` (`imAppId`, `imId`, `loginName`, `loginPassword`, `loginType`) "
                + "VALUES (1400000001, 'im_carol', 'carol', 'old-secret', 2)");
        old.setVersion(1);
        old.close();

        open();
        List<User> all = onDbThread(dao::getAll);
        assertEquals(1, all.size());
        User carol = all.get(0);
        assertEquals("carol", carol.loginName);
        assertEquals(2, carol.loginType);
        // The migration keeps the row and its login type but empties the stored password. The new
        // email column starts null and can be written and read back.
        assertEquals("", carol.loginPassword);
        assertNull(carol.userEmail);

        carol.userEmail = "carol@example.com";
        onDbThread(() -> dao.update(carol));
        assertEquals("carol@example.com", onDbThread(() -> dao.findUserByLoginPassword("carol")).userEmail);
    }

    @Test
    public void startUpClearsAPasswordThatAnOlderBuildStored() throws Exception {
        open();
        // This account is inserted with its password to stand for a row left from before passwords
        // were stripped.
        onDbThread(() -> dao.insert(account("dave", "kept-by-old-build")));
        // The runnable is run on the database executor, as at start-up, and must blank the stored
        // password.
        executor.submit(new WalletActionRunnable(dao, 16)).get();
        assertEquals("", onDbThread(() -> dao.findUserByLoginPassword("dave")).loginPassword);
    }
}
