// Stand-in for the Meizu push SDK (not served): a message the push service delivers.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {
    /**
     * Only the content is kept; the Meizu SDK's message also carries a title.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
