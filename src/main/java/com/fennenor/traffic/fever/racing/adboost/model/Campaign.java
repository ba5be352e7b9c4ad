/*
 * Builds SelfAdData objects from the cfg.campaigns array of the cached config, groups them by
 * their type field and hands the whole map to DataAdapter.setAdData. Icon and link paths that
 * start with a slash become full urls on the current domain.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The campaigns of the cached app config (cfg.campaigns), handed to DataAdapter by type.
 * A config that does not parse leaves the campaigns loaded before.
 */
public class Campaign {

    public static void initFromJson() {
        try {
            String configData = AppStart.cache.getString("last_app_cfg");
            if (TextUtils.isEmpty(configData)) {
                return;
            }
            JSONArray array = new JSONObject(configData).getJSONObject("cfg").optJSONArray("campaigns");
            // Campaigns of type interstitial, more, interstitial give interstitial with two
            // entries in that order and more with one; with no campaigns array an empty map is
            // still handed over.
            Map<String, List<SelfAdData>> ads = new HashMap<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                SelfAdData data = parse(array.getJSONObject(i));
                List<SelfAdData> list = ads.get(data.type);
                if (list == null) {
                    list = new ArrayList<>();
                    ads.put(data.type, list);
                }
                list.add(data);
            }
            DataAdapter.setAdData(ads);
        } catch (Exception e) {
            DLog.e("campaign parse error", e);
        }
    }

    private static SelfAdData parse(JSONObject json) {
        SelfAdData data = new SelfAdData();
        data.id = json.optString("id");
        data.type = json.optString("type");
        // page and category are null when absent, unlike the other text fields.
        data.page = json.optString("page", null);
        data.category = json.optString("category", null);
        data.pkgname = json.optString("pkgname");
        data.title = json.optString("title");
        data.sdesc = json.optString("sdesc");
        data.icon = json.optString("icon");
        // iconurl is the full url, while icon keeps the raw path that AdActivity records in res.
        data.iconurl = url(data.icon);
        data.link = url(json.optString("link"));
        data.coins = json.optInt("coins");
        data.task_type = json.optString("task_type");
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            SelfImageInfo info = new SelfImageInfo();
            info.type = images.optJSONObject(i).optString("type");
            info.imgurl = images.optJSONObject(i).optString("imgurl");
            data.images.add(info);
        }
        return data;
    }

    /**
     * A path on the studio's server ("/...") as a full url.
     */
    private static String url(String path) {
        // Only a leading slash is expanded: "/img/a.png" becomes the resource url on
        // Constant.currentDomain, and a full url passes unchanged.
        return path.startsWith("/") ? Constant.getUrlResource(Constant.currentDomain, path) : path;
    }
}
