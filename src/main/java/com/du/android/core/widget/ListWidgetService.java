package com.du.android.core.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service that feeds the widget list's remote adapter with task views.
 */
public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TaskViewsFactory(this, intent);
    }
}
