/*
 * Holds one promoted app or task as parsed from the config, with its creatives, and picks one
 * creative of a given type at random.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One promoted app (or task) of the config's campaigns.
 */
public class SelfAdData implements Serializable {

    /**
     * The id keys the task counters in the cache and, hashed, the option push's notification id.
     */
    public String id;
    public String type;
    /** placement, e.g. "exit" */
    public String page;
    /** selfnative category */
    public String category;
    public String pkgname;
    public String title;
    public String sdesc;
    /** icon path on the server, and its full url */
    public String icon;
    public String iconurl;
    /** target page; the store page of pkgname when empty */
    public String link;
    /** task reward and kind ("app": install, "follow": visit) */
    public int coins;
    public String task_type;
    /** the creative last shown or clicked, for the events */
    public String res;
    /**
     * Starts as an empty list, and getRandomImageByType iterates it directly.
     */
    public List<SelfImageInfo> images = new ArrayList<>();

    public SelfImageInfo getRandomImageByType(String type) {
        List<SelfImageInfo> list = new ArrayList<>();
        for (SelfImageInfo info : images) {
            if (type.equals(info.type)) {
                list.add(info);
            }
        }
        // Each matching creative is equally likely; returns null when none matches.
        return list.isEmpty() ? null : list.get(new Random().nextInt(list.size()));
    }
}
