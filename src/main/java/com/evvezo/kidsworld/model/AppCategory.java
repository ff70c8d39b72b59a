/*
 * Lists the app categories; Parsers.parseCategory maps unknown text to tbd.
 */
package com.evvezo.kidsworld.model;

public enum AppCategory {
    education, creativity, entertainment, parent, tbd
}
