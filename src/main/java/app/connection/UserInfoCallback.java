/*
 * Gives every HttpInterface call and saveUser an empty default body, so an implementation
 * overrides only the calls it needs.
 */
package app.connection;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.database.entity.User;

/**
 * Gets the user info: the stored account found for a login (saveUser, null when none), or the
 * answer to a quiet getUserInfo call, which by default is not acted on (its only effect is the
 * client's own token-expiry handling).
 */
public interface UserInfoCallback extends HttpInterface {
    /**
     * Empty by default, so a null user (no stored account) is simply ignored.
     */
    default void saveUser(User user) {
    }

    @Override
    default void onSuccess(int requestCode, BaseResponseData response) {
    }

    @Override
    default void onFailure(int requestCode, String failMsg) {
    }

    @Override
    default void onComplete() {
    }
}
