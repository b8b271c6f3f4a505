// Stand-in for the Tasks API model TaskList (google-api-services-tasks); copied in and out of the service with clone().
package com.google.b.b.a.a;

import com.google.api.client.util.DateTime;

public class c implements Cloneable {
    private String id;
    private String title;
    private DateTime updated;

    public String a() {
        return id;
    }

    public c a(String id) {
        this.id = id;
        return this;
    }

    public String b() {
        return title;
    }

    public c b(String title) {
        this.title = title;
        return this;
    }

    public DateTime f() {
        return updated;
    }

    public c setUpdated(DateTime updated) {
        this.updated = updated;
        return this;
    }

    @Override
    public c clone() {
        try {
            return (c) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
