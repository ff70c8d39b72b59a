/*
 * Media kinds; AppDownload and Parsers map strings onto these, defaulting to application.
 */
package com.evvezo.kidsworld.model;

public enum MimeType {
    text, audio, video, application
}
