/*
 * Turns stored or server strings into enums and booleans, matching without regard to case and
 * falling back to a default instead of failing.
 */
package com.evvezo.kidsworld.model;

public final class Parsers {
    /**
     * str must be non-null; text that matches no name yields tbd.
     */
    public static AppCategory parseCategory(String str) {
        return str.equalsIgnoreCase("entertainment") ? AppCategory.entertainment
                : str.equalsIgnoreCase("education") ? AppCategory.education
                : str.equalsIgnoreCase("creativity") ? AppCategory.creativity
                : str.equalsIgnoreCase("parent") ? AppCategory.parent : AppCategory.tbd;
    }

    public static MimeType parseMimeType(String str) {
        // Accepts either a MIME form or a label, so audio/mp3 and audio file both give audio.
        return str.equalsIgnoreCase("text/url") || str.equalsIgnoreCase("web link") ? MimeType.text
                : str.equalsIgnoreCase("audio/mp3") || str.equalsIgnoreCase("audio file") ? MimeType.audio
                : str.equalsIgnoreCase("video/mp4") || str.equalsIgnoreCase("video file") ? MimeType.video
                : MimeType.application;
    }

    /**
     * Only null, empty or false in any case give false, so no or 0 gives true.
     */
    public static boolean parseBoolean(String s) {
        return s != null && !s.isEmpty() && !s.equalsIgnoreCase("false");
    }

}
