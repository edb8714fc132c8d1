// Stand-in for the carrier (China Unicom) one-tap login SDK's result callback (com.unicom.online.account.shield).
package com.unicom.online.account.shield;

public interface ResultListener {
    void onResult(String result);
}
