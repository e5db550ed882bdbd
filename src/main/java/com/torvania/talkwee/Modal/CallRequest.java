/*
 * Wraps the User behind a call request, read back through getUser.
 */
package com.torvania.talkwee.Modal;

public class CallRequest {
    User user;

    public CallRequest(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
