/*
 * Recommendation kinds; fromJson keeps only app, while buildIntent handles both.
 */
package com.evvezo.kidsworld.model;

public enum RecommendationType {
    app, link
}
