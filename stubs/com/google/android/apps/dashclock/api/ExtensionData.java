// Stand-in for DashClock's ExtensionData (setters a/b/c, getters by the real names).
package com.google.android.apps.dashclock.api;

import android.content.Intent;

public class ExtensionData {
    private boolean visible;
    private String status;
    private String expandedTitle;
    private String expandedBody;
    private Intent clickIntent;

    public ExtensionData a(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ExtensionData a(int icon) {
        return this;
    }

    public ExtensionData a(String status) {
        this.status = status;
        return this;
    }

    public ExtensionData b(String expandedTitle) {
        this.expandedTitle = expandedTitle;
        return this;
    }

    public ExtensionData c(String expandedBody) {
        this.expandedBody = expandedBody;
        return this;
    }

    public ExtensionData a(Intent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    public boolean visible() {
        return visible;
    }

    public String status() {
        return status;
    }

    public String expandedTitle() {
        return expandedTitle;
    }

    public String expandedBody() {
        return expandedBody;
    }

    public Intent clickIntent() {
        return clickIntent;
    }
}
