/*
 * Forces the app's resources to the language stored in settings. The locale is parsed in
 * attachBaseContext and written into the base context's configuration before super runs, then
 * reapplied on every getResources call. applyLocale does nothing for null arguments or when the
 * configuration already holds that locale.
 */
package com.bridania.xdplayer.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.multidex.MultiDexApplication;

import app.context.AppContext;
import app.playlist2.FileFormatter;
import app.utils.SettingsHelper;

import java.util.Locale;

public class XPlayerApplication extends MultiDexApplication {

    public static XPlayerApplication instance;
    public Locale appLocale;

    @Override
    public void attachBaseContext(Context base) {
        appLocale = FileFormatter.parseLocale(SettingsHelper.getLanguage(base));
        applyLocale(base.getResources(), appLocale);
        super.attachBaseContext(base);
    }

    public  static  void applyLocale(Resources resources, Locale targetLocale){
        if (resources == null || targetLocale == null){
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (!targetLocale.equals(configuration.locale)){
            int buildVersion = Build.VERSION.SDK_INT;
            configuration.setLocale(targetLocale);
            // From API 24 the configuration's locale list and the process default list are set
            // too, so readers of either see the target locale.
            if (buildVersion>=24){
                LocaleList localeList = new LocaleList(targetLocale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
	public Resources getResources(){
        Resources resources = super.getResources();
        applyLocale(resources, appLocale);
        return resources;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so the static instance is available to code that runs
        // during startup.
        instance = this;
        super.onCreate();
        AppContext.init(this);
    }

}
