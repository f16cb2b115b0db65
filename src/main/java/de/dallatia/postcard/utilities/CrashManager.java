/*
 * Records a handled error as a crash report through HockeyApp's ExceptionHandler, then calls
 * PostcardApp.initHockeyApp only when MainActivity.getInstance() returns an activity.
 */
package de.dallatia.postcard.utilities;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;

import net.hockeyapp.android.ExceptionHandler;

public class CrashManager {
    public static void sendCrash(String message) {
        // A fresh Throwable is created here, so the saved stack trace points at this call site.
        Throwable throwable = new Throwable(message);
        ExceptionHandler.saveException(throwable,
                Thread.currentThread(), PostcardApp.getCrashListener());
        if (MainActivity.getInstance() != null) {
            PostcardApp.initHockeyApp(MainActivity.getInstance());
        }
    }

    public static void sendCrash(Throwable throwable) {
        ExceptionHandler.saveException(throwable,
                Thread.currentThread(), PostcardApp.getCrashListener());
        if (MainActivity.getInstance() != null) {
            PostcardApp.initHockeyApp(MainActivity.getInstance());
        }
    }
}
