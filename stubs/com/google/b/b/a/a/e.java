// Stand-in for the Tasks API model Tasks, a page of tasks (google-api-services-tasks); items is null when there are none.
package com.google.b.b.a.a;

import java.util.List;

public class e {
    private List<a_2> items;

    public List<a_2> a() {
        return items;
    }

    public e setItems(List<a_2> items) {
        this.items = items;
        return this;
    }
}
