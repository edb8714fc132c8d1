/*
 * Serializable value object pairing a numeric reason id with its text description, accessed only
 * through plain getters and setters.
 */
package com.calviro.im.bean;

import java.io.Serializable;

public class ReportReasonBean implements Serializable {
    private int id;
    private String reasonDescription;

    public int getId() {
        return id;
    }

    public String getReasonDescription() {
        return reasonDescription;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReasonDescription(String reasonDescription) {
        this.reasonDescription = reasonDescription;
    }
}
