/*
 * Holds one ad type's template number as a value that never changes after construction.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

/**
 * Template chosen by the config for one ad type, e.g. "n1" for native, "b1" for banner.
 */
public class ConditionStyle {

    private final String templateNumber;

    public ConditionStyle(String templateNumber) {
        // A null number becomes an empty string, so getTemplateNumber never returns null.
        this.templateNumber = templateNumber == null ? "" : templateNumber;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }
}
