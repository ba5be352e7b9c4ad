/*
 * Holds the profile tasks are filtered by. initPersonaBean fills only the country, taken from the
 * default locale, which may be an empty string. The volatile field lets other threads see a newly
 * built bean.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import com.fennenor.traffic.fever.racing.task.bean.TaskPersonaBean;

import java.util.Locale;

/**
 * Builds the user profile that tasks are targeted by.
 */
public class TaskPersonaManager {
    private static final TaskPersonaManager instance = new TaskPersonaManager();
    private volatile TaskPersonaBean personaBean;

    private TaskPersonaManager() {
    }

    public static TaskPersonaManager getInstance() {
        return instance;
    }

    public void initPersonaBean() {
        TaskPersonaBean bean = new TaskPersonaBean();
        bean.setCountry(Locale.getDefault().getCountry());
        personaBean = bean;
    }

    /**
     * Null until initPersonaBean ran.
     */
    public TaskPersonaBean getPersonaBean() {
        return personaBean;
    }
}
