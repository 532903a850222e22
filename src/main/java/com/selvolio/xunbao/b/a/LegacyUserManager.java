/*
 * A plain object with no static state, so each instance has its own user and clearing one leaves
 * the others untouched.
 */
package com.selvolio.xunbao.b.a;

import com.selvolio.xunbao.bean.User;

/**
 * Older in-memory holder of a user; clear() forgets it. UserManager is the persisted store.
 */
public class LegacyUserManager {

    private User user;

    public void clear() {
        user = null;
    }
}
