package app.context;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.bridania.xdplayer.application.XPlayerApplication;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.playlist2.FileUtils;

/**
 * Base for the app's activities. It applies the app locale to resources once both AppContext and
 * XPlayerApplication exist, applies the chosen language after creation, and starts a download
 * through FileUtils on every resume.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void attachBaseContext(Context newBase) {
        // The locale goes into newBase's resources before super.attachBaseContext, so the attached
        // context already carries it.
        Resources res = newBase.getResources();
        if(AppContext.instance != null) {
            Locale locale = XPlayerApplication.instance != null ? XPlayerApplication.instance.appLocale : null;
            if (XPlayerApplication.instance != null) {
                XPlayerApplication.applyLocale(res, locale);
            }
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        // The locale is reapplied on every call rather than once, with the same guards as
        // attachBaseContext.
        Resources res = super.getResources();
        if(AppContext.instance != null) {
            Locale locale = XPlayerApplication.instance != null ? XPlayerApplication.instance.appLocale : null;
            if (XPlayerApplication.instance != null) {
                XPlayerApplication.applyLocale(res, locale);
            }
        }
        return res;
    }

    @Override
    public boolean isInMultiWindowMode() {
        // Multi-window exists only from Android N; earlier versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return super.isInMultiWindowMode();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the activity's window and resources are set up.
        ActivityHelper.applyLanguage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileUtils.startFtDownload(this);
    }
}
