/*
 * Makes HockeyApp upload crash reports without asking and attaches the device's default language
 * code as the report description.
 */
package de.dallatia.postcard.utilities;

import java.util.Locale;

import net.hockeyapp.android.CrashManagerListener;

public class AutoSendCrashManagerListener extends CrashManagerListener {
    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Language code: " + Locale.getDefault().getLanguage();
    }
}
