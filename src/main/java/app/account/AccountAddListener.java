/*
 * A one-method callback, so a lambda can stand for it.
 */
package app.account;

import com.chen.database.entity.User;

/**
 * Told once a stored account has been added, updated or removed, with that account.
 */
public interface AccountAddListener {
    void onResult(User user);
}
