// Stand-in for the ShowAPI SDK's StringUtils (the SDK is not served here).
package com.show.api.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
