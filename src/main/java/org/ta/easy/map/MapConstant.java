/*
 * Default camera zoom levels; the Yandex one seeds the route view's zoom search.
 */
package org.ta.easy.map;

public class MapConstant {

    public static final float ZoomMapBase = 17;
    public static final float ZoomMapBaseYandex = 16;

}
