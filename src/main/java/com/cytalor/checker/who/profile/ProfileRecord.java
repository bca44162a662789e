/*
 * Serializable holder for a record with an id, title, body, active flag and duration. title and
 * body start empty, duration starts at zero, and recordId stays null until set, so code that
 * unboxes getRecordId's result must check for null first.
 */
package com.cytalor.checker.who.profile;

import java.io.Serializable;

public class ProfileRecord  implements Serializable {

    Long recordId;
    public Long getRecordId() {
        return recordId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }



    String title="",body="";
    boolean active=false;
    long duration=0;

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
}
