// Stand-in for the Tasks API model TaskLists (google-api-services-tasks).
package com.google.b.b.a.a;

import java.util.List;

public class d {
    private List<c> items;

    public List<c> a() {
        return items;
    }

    public d setItems(List<c> items) {
        this.items = items;
        return this;
    }
}
