/*
 * Process-wide settings kept as mutable statics and read by the rest of the SDK; getUrlResource
 * turns a host and a path into an https address.
 */
package com.fennenor.traffic.fever.racing.plugin;

/**
 * SDK-wide settings. currentDomain comes from the manifest meta-data CURRENT_DOMAIN and
 * publicResourceDir is the app's files folder; both are set before TaskConstant copies them.
 */
public class Constant {
    /** Seconds after which a stale config is fetched again. */
    public static long pushUpdateTime = 4 * 60 * 60;
    /** True once a config has been fetched in this process. */
    public static boolean isLoadComplete;
    /** Host (and port) of the studio's config and resource server, no scheme. */
    public static String currentDomain;
    /** Local folder for downloaded resources, ending with '/'. */
    public static String publicResourceDir;
    /** Default ad pub id for task reports. */
    public static String pubid = "";
    /** Task type the server asked for, only logged. */
    public static String taskType = "";

    /**
     * Plain concatenation with no separator added, so path must begin with '/' and domain must
     * carry no scheme.
     */
    public static String getUrlResource(String domain, String path) {
        return "https://" + domain + path;
    }
}
