// Stand-in for Applozic chat's user: the chat account's id, name and mail.
package com.applozic.mobicomkit.api.account.user;

public class User {
    private String userId, displayName, email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
