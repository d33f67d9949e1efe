// Stand-in for XUI's entry point (the library is not served here): keeps the application that
// the library is initialised with.
package com.xuexiang.xui;

import android.app.Application;

public class XUI {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
