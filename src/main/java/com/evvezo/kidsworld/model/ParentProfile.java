/*
 * Holds the parent's profile with account id, email, lock type and a password hash. The
 * constructor takes a value that is already hashed. setPassword and checkPassword both hash plain
 * text with AppUtils.sha512Hex, so a check compares two hex strings.
 */
package com.evvezo.kidsworld.model;

import android.content.ContentValues;

import com.evvezo.kidsworld.common.AppUtils;

public final class ParentProfile extends Profile {
    private String accountId;
    private String email;

    public ParentProfile(int id, String accountId, String name, String avatarPath,
                         String passwordHash, String email, LockType lockType, boolean male) {

        super(id, name, avatarPath, male);
        this.accountId = accountId;
        this.email = email;
        this.isParent = true;
        this.passwordHash = passwordHash;
        setLockType(lockType);
    }

    public String getPasswordHash() {
        return this.passwordHash;
    }

    public void setPassword(String password) {
        this.passwordHash = AppUtils.sha512Hex(password);
    }

    public boolean checkPassword(String password) {
        return AppUtils.sha512Hex(password).equals(this.passwordHash);
    }

    /**
     * Writes accountId under the eddypaddy_id column; lockType must be non-null because its name
     * is written as auth_type.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("server_profile_id", serverProfileId);
        values.put("name", name);
        values.put("avatar_path", avatarPath);
        values.put("eddypaddy_id", accountId);
        values.put("email", email);
        values.put("password_hash", passwordHash);
        values.put("isParent", true);
        values.put("auth_type", lockType.toString());
        values.put("gender", isMale() ? "M" : "F");
        return values;
    }
}
