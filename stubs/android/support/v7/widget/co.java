// Stand-in for RecyclerView.ViewHolder (android.support.v7.widget): holds one item view.
package android.support.v7.widget;

import android.view.View;

public abstract class co {
    public final View itemView;

    public co(View itemView) {
        this.itemView = itemView;
    }
}
