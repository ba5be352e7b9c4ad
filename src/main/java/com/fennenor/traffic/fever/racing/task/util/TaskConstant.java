/*
 * Holds the string keys, limits, resource paths and nested value sets shared by the task code:
 * lookup keys, template and style names, language codes and task types. All members are static
 * constants, and the resource paths come from Constant in the plugin package.
 */
package com.fennenor.traffic.fever.racing.task.util;

import com.fennenor.traffic.fever.racing.plugin.Constant;

public class TaskConstant {
    public static final String TAG = "Task_PeiQiPig";
    public static final String TASK_COMPLETE_KEY = "taskComplete";

    public static final int DEFAULT_FOLLOW_MAX = 3;

    /**
     * 最多缓存75个任务的id
     * */
    public static final int maxTaskCount = 75;

    /**
     * Mirrors the plugin's values. defaultTemplatePubPath appends "template" directly with no
     * separator, so publicResourceDir must already end in one: "/res/" gives "/res/template",
     * while "/res" would give "/restemplate".
     */
    public static final String publicResourceDir = Constant.publicResourceDir;
    public static final String current_domain = Constant.currentDomain;
    /**
     * 模版素材的公共存放路径
     * */
    public static final String defaultTemplatePubPath = publicResourceDir + "template";
    public static final String PAGE_HOME = "home";

    public static final String LOCATION_TYPE_KEY = "locationTypeKey";

    public static final String DETAIL_LOCATION_TYPE_KEY = "detailLocationTypeKey";

    /**
     * 素材模版的名称
     * */
    public static class LocationTemplateName{
        //区域---横幅banner 小
        public static final String BANNER_SMALL = "banner";
        //区域---横幅banner 大
        public static final String BANNER_FULL_WIDTH = "smartBanner";
        //区域---插屏---规则边框
        public static final String INTERS_RULE = "interstitial";
        //区域---插屏---文字广告
        public static final String INTERS_TEXT = "squareAds";
        //区域---插屏---文字广告 + 图片素材
        public static final String INTERS_PHOTOS = "interstitialHasResource";
        //区域---插屏---广告描述
        public static final String INTERS_DESC = "interstitialDesc";
        //区域---原生广告---规则边框
        public static final String NATIVE_RULE = "nativeRule";
        /**
         * Native-ad counterparts of INTERS_PHOTOS and INTERS_DESC above, for material with images
         * and for a description.
         */
        public static final String NATIVE_PHOTOS = "nativeHasResource";
        public static final String NATIVE_DESC = "nativeDesc";
    }

    /**
     * Time granularities ordered from largest to smallest, with ordinals 0 for DATE through 3 for
     * SECONDS.
     */
    public enum DateFormat{
        DATE,
        HOURS,
        MINUTES,
        SECONDS
    }

    /**
     * 对应的语言
     * */
    public static class LanguageKey {
        /**
         * Codes are compared as plain strings, so case and exact spelling matter.
         */
        public static final String DE = "de";
        public static final String EN = "en";
        public static final String JA = "ja";
        public static final String ZH = "zh";
        public static final String AR = "ar";
        public static final String VI = "vi";
        public static final String FR = "fr";
        public static final String KO = "ko";
        public static final String RU = "ru";
        public static final String TR = "tr";
        public static final String IT = "it";
        /**
         * "in" is the form java.util.Locale has historically returned for Indonesian, so a lookup
         * using "id" would not match this constant.
         */
        public static final String IN = "in";
        public static final String TW = "tw";
        public static final String ES = "es";
        public static final String TH = "th";
        public static final String PT = "pt";
        public static final String HI = "hi";
        public static final String MS = "ms";
        public static final String AF = "af";//南非语
    }

    /**
     * 任务类型
     * */
    public static class TaskType{
        /**
         * Plain string values, matched with equals, so the exact case must be kept.
         */
        public static final String ALL_TASK = "allTask";
        public static final String APP = "app";
        public static final String FOLLOW = "follow";
        public static final String SHOP = "shop";
        public static final String SHARE = "share";
        public static final String WEB = "web";
        public static final String READ = "read";
    }

    /**
     * banner的样式
     * */
    public static class BannerStyle{
        /**
         * Style numbers start at 1, not 0.
         */
        public final static int STYLE_ONE = 1;
        public final static int STYLE_TWO = 2;
    }

    /**
     * 默认样式的template获取的样式
     * */
    public static class LocationStyle{
        /**
         * 默认
         * */
        public final static String DEFAULT_STYLE = "default";
        /**
         * 图片样式
         * */
        public final static String PHOTO_STYLE = "photo";
        /**
         * 用来标识该位置的样式，是否是图片加文字的方式
         * */
        public final static String PHOTO_TEXT_STYLE = "photo_text";
    }

    public static final String COMPLETE_TASK_KEY = "completeTaskKey";
    public static final String SHOW_TASK_KEY = "showTaskKey";
    /**
     * Only the string values matter to anything reading these keys, so the constant names can
     * change but the values must stay as written; for example, the value of
     * COMPLETE_TASK_REWARDS_KEY does not follow its name.
     */
    public static final String COMPLETE_TASK_REWARDS_KEY = "completeTaskRewardsMsg";
    public static final String MARK_NOW_DATE_KEY = "markNowDateKey";

    public static final String WEB_URL_KEY = "webUrlKey";

    public static final String CONTROL_KEY = "controlKey";

    public static final String DEFAULT_TEMPLATE_KEY = "defaultTemplateKey";
    public static final String TASK_LIST_KEY = "taskListKey";
    public static final String TASK_DETAIL_KEY = "taskDetailKey";
    public static final String TASK_LIST_HEAD_KEY = "taskListHeadKey";

    public static final String TOTAL_CACHE_TASK_KEY = "totalCacheTaskKey";

    public static final String TASK_STATE_LANGUAGE = "taskStateLanguage";

    /**
     * Lookups use these literal values, so any renaming of HEAD_BG_COLOR or HEAD_BG_IMG must keep
     * the strings exactly as they are.
     */
    public static final String HEAD_BG_COLOR = "backgroudColor";
    public static final String HEAD_BG_IMG = "backgroudimg";
    public static final String HEAD_TITLE = "headTitle";
    public static final String HEAD_DETAIL = "headDetail";

    public static final String COPY_BUTTON = "copyButton";
    public static final String EARN_REWARDS = "earnRewards";

    public static final String GOOGLE_SEARCH = "googleplay_search";
}
