/*
 * Base for parent and child profiles. It holds the local id, server id, name, avatar path, gender,
 * lock type, password hash and last client update. Each subclass sets isParent in its constructor
 * and supplies its own toContentValues with its own columns.
 */
package com.evvezo.kidsworld.model;

import android.content.ContentValues;

public abstract class Profile {
    /**
     * Every new profile takes this as serverProfileId until setServerProfileId replaces it.
     */
    public static int DEFAULT_SERVER_ID = -1;
    protected int id;
    protected int serverProfileId;
    protected String name;
    protected String avatarPath;
    /**
     * Set by subclass constructors, true in ParentProfile and false in ChildProfile; there is no
     * setter.
     */
    protected boolean isParent;
    protected long lastClientUpdate;
    protected String passwordHash;
    protected LockType lockType;
    protected boolean male;

    public Profile(int id, String name, String avatarPath, boolean male) {
        this.serverProfileId = DEFAULT_SERVER_ID;
        this.id = id;
        this.name = name;
        this.avatarPath = avatarPath;
        this.male = male;
    }

    public abstract ContentValues toContentValues();

    public final String getAvatarPath() {
        return avatarPath;
    }

    public final void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getLastClientUpdate() {
        return lastClientUpdate;
    }

    public final void setLastClientUpdate(long lastClientUpdate) {
        this.lastClientUpdate = lastClientUpdate;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getServerProfileId() {
        return serverProfileId;
    }

    public final void setServerProfileId(int serverProfileId) {
        this.serverProfileId = serverProfileId;
    }

    public final boolean isParent() {
        return isParent;
    }

    public final LockType getLockType() {
        return lockType;
    }

    public final void setLockType(LockType lockType) {
        this.lockType = lockType;
    }

    public final boolean isMale() {
        return male;
    }
}
