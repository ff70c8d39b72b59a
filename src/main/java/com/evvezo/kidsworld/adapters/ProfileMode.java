/*
 * Display modes for profile lists; DELETE shows a delete marker on each cell.
 */
package com.evvezo.kidsworld.adapters;

public enum ProfileMode {
STANDARD, ADD, DELETE
}
