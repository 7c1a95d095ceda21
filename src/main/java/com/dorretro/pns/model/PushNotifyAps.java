/*
 * Holds one pulled push notification in the shape shown above: an alert object with a title and a
 * body, using plain getters and setters.
 */
package com.dorretro.pns.model;

/**
 * PNS 拉取到的一条推送通知：{"alert":{"title":"...","body":"..."}}
 */
public class PushNotifyAps {
    /**
     * Nested object holding the title and body.
     */
    private Alert alert;

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    /**
     * 通知的标题和内容
     */
    public static class Alert {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
