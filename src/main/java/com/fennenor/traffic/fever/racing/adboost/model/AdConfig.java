/*
 * Parses the cached app config text and keeps its online params and named template styles. It then
 * hands the rest of the same config on: campaigns to Campaign, push and opt_push to Push and
 * OptionPush, and the more_template path to loadMoreTemplate, which downloads and unzips the
 * template. getAppParams and getConditionStyleByName read the maps of the last successful parse.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.http.Callback;
import com.fennenor.traffic.fever.racing.utils.http.HttpClient;
import com.fennenor.traffic.fever.racing.utils.http.Request;
import com.fennenor.traffic.fever.racing.utils.http.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The cached app config (last_app_cfg): online params (cfg.params), template styles per ad type
 * (cfg.styles), and, through initFromJson, the campaigns, the pushes and the 'more' template.
 */
public class AdConfig {

    private static final String MORE_TEMPLATE_KEY = "more_template_path";

    private static final AdConfig instance = new AdConfig();

    /**
     * Replaced whole by initFromJson, never changed in place.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, ConditionStyle> styles = new HashMap<>();

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * A config that does not parse leaves everything loaded before.
     */
    public static void initFromJson() {
        try {
            String configData = AppStart.cache.getString("last_app_cfg");
            if (TextUtils.isEmpty(configData)) {
                return;
            }
            JSONObject cfg = new JSONObject(configData).getJSONObject("cfg");
            // New maps are filled first and swapped in together, so an error in params or styles
            // keeps both old maps; an error after the swap, in the campaigns or pushes, keeps the
            // new maps and skips the steps after it.
            Map<String, String> params = new HashMap<>();
            JSONObject paramsJson = cfg.optJSONObject("params");
            JSONArray names = paramsJson == null ? null : paramsJson.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                // Every value is kept as text: a param of 3 or true is stored as "3" or "true".
                params.put(names.getString(i), paramsJson.optString(names.getString(i)));
            }
            Map<String, ConditionStyle> styles = new HashMap<>();
            JSONArray stylesJson = cfg.optJSONArray("styles");
            for (int i = 0; stylesJson != null && i < stylesJson.length(); i++) {
                JSONObject style = stylesJson.getJSONObject(i);
                // A repeated style name keeps the last entry.
                styles.put(style.optString("name"), new ConditionStyle(style.optString("template")));
            }
            instance.params = params;
            instance.styles = styles;
            // Campaign reads the cached config again itself rather than taking this object.
            Campaign.initFromJson();
            Push.getInstance().loadPush(cfg.optString("push"));
            OptionPush.getInstance().loadOptPush(cfg.optJSONObject("opt_push"));
            loadMoreTemplate(cfg.optString("more_template"));
        } catch (Exception e) {
            DLog.e("config parse error", e);
        }
    }

    public String getAppParams(String name) {
        // Null for a name the config did not give, and before any config has been parsed.
        return params.get(name);
    }

    public ConditionStyle getConditionStyleByName(String name) {
        return styles.get(name);
    }

    /**
     * Fetches the 'more' template zip (path on the server, e.g. /template/more.zip) off the UI
     * thread and unzips it next to it; the zip holds one folder named like the zip.
     * It is fetched again only when missing or when the config names another path.
     */
    private static void loadMoreTemplate(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File dir = new File(AppStart.mApp.getFilesDir(), "adboost");
        String name = new File(path).getName();
        // The paths are set before the check, so they are set even when no download follows: for
        // /template/more.zip they become <files dir>/adboost/more.zip and <files
        // dir>/adboost/more.
        SelfConstant.templatePath = new File(dir, name).getPath();
        SelfConstant.upZipTemplatePath = new File(dir, name.replace(".zip", "")).getPath();
        if (new File(SelfConstant.upZipTemplatePath).exists() && path.equals(AppStart.cache.getString(MORE_TEMPLATE_KEY))) {
            return;
        }
        final File zip = new File(SelfConstant.templatePath);
        HttpClient.get(new Request(Constant.getUrlResource(Constant.currentDomain, path)), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed download is only logged; the path is not stored, so the next config
                // load tries again.
                DLog.e("more template download failed", e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(zip)) {
                        out.write(response.responseContent);
                    }
                    unzip(zip, dir);
                    // The path is stored only after the unzip succeeds, so a failure midway leads
                    // to a fresh download next time.
                    AppStart.cache.putString(MORE_TEMPLATE_KEY, path);
                } catch (IOException e) {
                    DLog.e("more template unzip failed", e);
                }
            }
        });
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling folder whose name starts the same, such as
        // adboostx, from passing the prefix check.
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Entries whose resolved path falls outside dir, as with a name holding ../, are
                // skipped.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since the zip need not list its folders
                // as entries.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this copies one entry;
                    // closing each file's stream leaves the zip stream open.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
