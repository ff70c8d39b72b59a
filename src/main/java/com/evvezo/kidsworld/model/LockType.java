/*
 * Lock kinds a profile stores; ParentProfile writes the name as auth_type.
 */
package com.evvezo.kidsworld.model;

public enum LockType {
    TYPE_NONE, TYPE_PIN, TYPE_PATTERN
}
