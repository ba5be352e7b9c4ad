/*
 * Serves the config's self-promotion ads by type, leaving out entries whose placement or category
 * does not match and entries whose app is already installed, then rotates through what remains.
 * setAdData replaces the whole map. Every query rebuilds the filtered list on demand and asks the
 * package manager about each entry, so results change as apps get installed. Rotation counters
 * live in AppStart.cache, one key per type and page or category, so they survive restarts and
 * advance on each "next" call even when the list shrinks. Offer entries also serve as tasks and
 * are filtered further by TaskUtils' paid flag.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.adboost.utils.TaskUtils;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads of the config by type (push, interstitial, native, banner, icon, more, selfnative,
 * offer). "Next" rotates through the ads whose app is not installed yet; the place in the rotation
 * is kept in the cache.
 */
public class DataAdapter {

    /**
     * Empty until setAdData runs; the map passed in is kept as the same object, so later changes
     * to it show here.
     */
    private static Map<String, List<SelfAdData>> adData = new HashMap<>();

    static void setAdData(Map<String, List<SelfAdData>> data) {
        adData = data;
    }

    public static List<SelfAdData> getSelfAdData(String type) {
        List<SelfAdData> list = adData.get(type);
        // A missing type yields a fresh empty list, so callers can iterate without null checks,
        // and adding to that list does not touch the map.
        return list == null ? new ArrayList<SelfAdData>() : list;
    }

    public static boolean hasAdDataByType(String type) {
        return !available(type, null, null).isEmpty();
    }

    /**
     * @param page the placement, or null for any
     */
    public static boolean hasSelfAd(String type, String page) {
        return !available(type, page, null).isEmpty();
    }

    public static SelfAdData getNextSelfAdData(String type) {
        return getNextSelfAdData(type, null);
    }

    public static SelfAdData getNextSelfAdData(String type, String page) {
        List<SelfAdData> list = available(type, page, null);
        if (list.isEmpty()) {
            return null;
        }
        // The key uses the page as given, so a null page gives the key "push_null", separate from
        // each named page's counter. With three available ads and a stored index of 7, this picks
        // 7 % 3 = 1 and stores 8.
        return list.get(nextIndex(type + "_" + page) % list.size());
    }

    public static List<SelfAdData> getNextSelfNativeData(String category, int count) {
        List<SelfAdData> list = available("selfnative", null, category);
        List<SelfAdData> result = new ArrayList<>();
        if (list.isEmpty()) {
            return result;
        }
        // The window start advances by one per call, not by count. With 5 ads, count 2 and stored
        // index 3, this returns ads 3 and 4, and the next call starts at 4.
        int start = nextIndex("selfnative_" + category);
        // Returns at most count entries and never the same entry twice; a count of 0 or less
        // returns an empty list.
        for (int i = 0; i < Math.min(count, list.size()); i++) {
            result.add(list.get((start + i) % list.size()));
        }
        return result;
    }

    public static boolean hasFollowTask() {
        return hasTask("follow");
    }

    public static boolean hasTask(String taskType) {
        return !getOpenTasks(taskType).isEmpty();
    }

    /**
     * Opens the first open task of the type; it counts as done once clicked clickCount times
     * (a follow task) or once its app is installed.
     */
    public static void clickTask(String taskType, int clickCount) {
        List<SelfAdData> tasks = getOpenTasks(taskType);
        if (!tasks.isEmpty()) {
            TaskUtils.clickTask(tasks.get(0), clickCount);
        }
    }

    /**
     * Offer tasks not paid yet whose app is not installed.
     * @param taskType "app", "follow", or null for all
     */
    public static List<SelfAdData> getOpenTasks(String taskType) {
        List<SelfAdData> result = new ArrayList<>();
        for (SelfAdData data : getSelfAdData("offer")) {
            // A null taskType matches every offer, while an entry with a null task_type matches
            // only the null filter.
            if ((taskType == null || taskType.equals(data.task_type)) && !TaskUtils.isPaid(data) && !isInstalled(data.pkgname)) {
                result.add(data);
            }
        }
        return result;
    }

    public static boolean isInstalled(String pkgname) {
        // No package name means no app to check, so the ad counts as not installed and stays
        // available.
        if (TextUtils.isEmpty(pkgname)) {
            return false;
        }
        try {
            // Needs AppStart.mApp to be set; only the lookup's NameNotFoundException is read as
            // not installed.
            AppStart.mApp.getPackageManager().getPackageInfo(pkgname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static List<SelfAdData> available(String type, String page, String category) {
        List<SelfAdData> result = new ArrayList<>();
        for (SelfAdData data : getSelfAdData(type)) {
            if ((page == null || page.equals(data.page)) && (category == null || category.equals(data.category))
                    && !isInstalled(data.pkgname)) {
                result.add(data);
            }
        }
        return result;
    }

    private static int nextIndex(String key) {
        // Returns the stored value, then stores it plus one, so the first call for a key returns
        // whatever getInt yields for an absent key.
        int index = AppStart.cache.getInt("self_ad_index_" + key);
        AppStart.cache.putInt("self_ad_index_" + key, index + 1);
        return index;
    }
}
