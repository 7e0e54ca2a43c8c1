package org.ta.easy.map;

/**
 * Map engine a taxi service draws with; the code compares name() with "YANDEX".
 */
public enum MapType {
    /**
     * Renaming a constant changes name() and breaks the "YANDEX" comparison.
     */
    GOOGLE,
    YANDEX
}
