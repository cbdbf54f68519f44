/*
 * Unchecked exception carrying a User, which getNonConfirmedUser() returns as given; no message is
 * set.
 */
package fi.welnevik.errors;

import fi.welnevik.domain.User;

public class UserNotConfirmedException extends RuntimeException {

    private User user;


    public UserNotConfirmedException(User user) {
        this.user = user;
    }

    public User getNonConfirmedUser(){
        return user;
    }
}
