/*
 * Exposes insertStatNew, a static statistics hook that callers pass a key to.
 */
package com.mobile.webzhuan.util;

public class StatUtil {

    public static void insertStatNew(String key) {
    }

}
