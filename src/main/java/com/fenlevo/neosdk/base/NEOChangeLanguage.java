/*
 * Chooses the UI language from a saved preference or the device locale, limits it to the languages
 * listed in NeoData's language type, and loads the matching JSON strings file from assets into
 * NeoLanguageData. setLanguage saves a choice and then calls switchLanguage. switchLanguage
 * resolves the language through getLanguage and loads its file, and anything not listed falls back
 * to English.
 */
package com.fenlevo.neosdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.config.NeoData;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NEOChangeLanguage {

    public static final String LANGUAGE = "language";

    /**
     * Builds the asset name from the resolved language: with id listed, language id loads
     * fenlevo/language/neo_id. A missing or malformed file is logged and leaves the previous map
     * in place.
     */
    public static void switchLanguage(Activity activity) {
        String language = getLanguage(activity);
        NeoLog.i("___________________________language:" + language);
        String json = "neo_";
        if (!TextUtils.isEmpty(NeoData.getInstance().getLanguageType())) {
            // contains is a substring test on the language type string, not a match against
            // separate entries.
            if (NeoData.getInstance().getLanguageType().contains(language)) {
                json = json + language;
            } else {
                json = json + "en";
            }
        } else {
            json = json + "en";
        }

        String js = NeoUtils.getAssetString(activity, "fenlevo/language/" + json);
        try {
            Map map = NeoUtils.getJsonToMap(new JSONObject(js));
            NeoLog.i("___________________________map language:" + map.get("Neo_login_welcome"));
            NeoLanguageData.getInstance().setMap(map);
        } catch (Exception e) {
            NeoLog.e("switchLanguage Exception:" + e.getMessage());
        }


    }

    /**
     * The saved value takes priority in getLanguage, so it also overrides the device locale on
     * later calls.
     */
    public static void setLanguage(Activity activity, String language) {
        if (!TextUtils.isEmpty(NeoData.getInstance().getLanguageType())) {
            if (NeoData.getInstance().getLanguageType().contains(language)) {
                PreferencesUtils.savePreferences(activity, Constants.SET_LANGUAGE, LANGUAGE, language);
            } else {
                PreferencesUtils.savePreferences(activity, Constants.SET_LANGUAGE, LANGUAGE, "en");
            }
        } else {
            ToastHelper.toast(activity, "setLanguage Error：getLanguageType is null！！！set en！");
            PreferencesUtils.savePreferences(activity, Constants.SET_LANGUAGE, LANGUAGE, "en");
        }


        switchLanguage(activity);
    }


    /**
     * Order of resolution: saved preference, then system language, then renaming in to id, then
     * falling back to en if the result is not listed. When the language type is empty, context is
     * cast to Activity for the toast, so callers must pass an Activity in that case.
     */
    public static String getLanguage(Context context) {
        String language = "";
        try {
            language = PreferencesUtils.readFromPreferences(context, Constants.SET_LANGUAGE, LANGUAGE);
        } catch (Exception e) {
            NeoLog.w("getLanguage Exception:" + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(language)) {
            language = getSystemLanguage();
        }

        // Java reports Indonesian with the legacy code in; it is renamed to id before the list
        // check and before switchLanguage builds the asset name.
        if (language.equals("in")) {
            language = "id";
        }
        if (!TextUtils.isEmpty(NeoData.getInstance().getLanguageType())) {
            if (!NeoData.getInstance().getLanguageType().contains(language)) {
                language = "en";
            }
        } else {
            language = "en";
            ToastHelper.toast((Activity) context, "getLanguage Error：getLanguageType is null！！！set en！");
        }
        NeoLog.d("getLanguage language:" + language);
        return language;
    }


    /**
     * Decides by country, not language: any CN locale gives LanguageType.NEO_CN, so zh_TW gives zh
     * while zh_CN gives NEO_CN. On Android N and later, the first entry of the user's locale list
     * is used.
     */
    public static String getSystemLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        NeoLog.e("getLanguage country:" + country);
        if (country.equals("CN")) {
            return LanguageType.NEO_CN;
        } else {
            return locale.getLanguage();
        }
    }


}
