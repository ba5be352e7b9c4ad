/*
 * Holds the user's country, which filterTactics checks against a task's country list.
 */
package com.fennenor.traffic.fever.racing.task.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The user profile tasks are targeted by.
 */
@Getter
@Setter
public class TaskPersonaBean implements Serializable {
    private String country;
}
