// Stand-in for the vivo push SDK (not served): a notification the push service delivers.
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
