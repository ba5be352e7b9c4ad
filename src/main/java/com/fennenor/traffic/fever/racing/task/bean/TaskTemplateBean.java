/*
 * Lombok-generated holder of the template's server path and a flag asking for a fresh download.
 */
package com.fennenor.traffic.fever.racing.task.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The offer-wall template zip on the server, and whether the local copy must be fetched again.
 */
@Getter
@Setter
public class TaskTemplateBean implements Serializable {
    private String templatePath;
    private boolean updateTemplate;
}
