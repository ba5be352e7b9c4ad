/*
 * Supplies the task screens' localized texts by reading string resources through the application
 * context held in AppStart.mApp. Every getter goes through one private lookup, so each text
 * follows the device's language at the moment it is asked for. The eager singleton holds no other
 * state.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.plugin.AppStart;

/**
 * The task screens' own texts, in the device's language (res/values*, task.xml; English by
 * default).
 */
public class TaskLanguageManager {
    private static final TaskLanguageManager instance = new TaskLanguageManager();

    private TaskLanguageManager() {
    }

    public static TaskLanguageManager getInstance() {
        return instance;
    }

    /**
     * AppStart.mApp must be set before any getter runs. The string is looked up anew on every call
     * and not cached, so a language change shows on the next call.
     */
    private String text(int id) {
        return AppStart.mApp.getString(id);
    }

    public String matchTaskTitleLang() {
        return text(R.string.simgamestraffic_task_title);
    }

    public String matchHeadDetailLang() {
        return text(R.string.simgamestraffic_task_head_detail);
    }

    public String matchEarnMsgLang() {
        return text(R.string.simgamestraffic_task_earn);
    }

    public String matchCopyLang() {
        return text(R.string.simgamestraffic_task_copy);
    }

    public String matchCopyMsgLang() {
        return text(R.string.simgamestraffic_task_copy_msg);
    }

    public String matchCopyLinkLangMsg() {
        return text(R.string.simgamestraffic_task_copy_link);
    }

    public String matchOpenByBrowserLangMsg() {
        return text(R.string.simgamestraffic_task_open_browser);
    }

    public String matchRefreshLangMsg() {
        return text(R.string.simgamestraffic_task_refresh);
    }

    public String matchCongratulationLang() {
        return text(R.string.simgamestraffic_task_congratulations);
    }

    public String matchGotItLang() {
        return text(R.string.simgamestraffic_task_got_it);
    }

    /**
     * "You earned"; the caller appends " N name".
     */
    public String matchEarnRewardsLang() {
        return text(R.string.simgamestraffic_task_earn_rewards);
    }
}
