package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Header styles of the MaterialStyledDialog stand-in; the app asks only for the header with icon.
 */
public enum Style {
    /**
     * The only value here; the library's enum also offers HEADER_WITH_TITLE.
     */
    HEADER_WITH_ICON
}
