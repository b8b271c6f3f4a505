// Stand-in for RecyclerView.AdapterDataObserver (android.support.v7.widget): no-op callbacks to override.
package android.support.v7.widget;

public abstract class bt {
    public void onChanged() {
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }
}
