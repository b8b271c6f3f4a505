// Stand-in for the support library's RecyclerView (android.support.v7.widget): a vertical LinearLayout
// whose children are the item views, rebuilt through the adapter on setAdapter and on every adapter notification.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support library's RecyclerView, which lays out and recycles item views through a
 * LayoutManager, this stub creates and binds every item as a child view.
 */
public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private final bt observer = new bt() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuild();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(observer);
        }
        this.adapter = adapter;
        // A null adapter throws here, unlike the support library, which accepts null.
        adapter.registerAdapterDataObserver(observer);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            addItem(adapter, i);
        }
    }

    private <VH extends co> void addItem(Adapter<VH> a, int position) {
        VH holder = a.onCreateViewHolder(this, a.getItemViewType(position));
        a.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    public abstract static class Adapter<VH extends co> {
        final List<bt> observers = new ArrayList<bt>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public void onBindViewHolder(VH holder, int position) {
        }

        public long getItemId(int position) {
            return -1L;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public void setHasStableIds(boolean hasStableIds) {
        }

        public void registerAdapterDataObserver(bt observer) {
            observers.add(observer);
        }

        public final void notifyDataSetChanged() {
            for (bt o : new ArrayList<bt>(observers)) {
                o.onChanged();
            }
        }

        public final void notifyItemRemoved(int position) {
            for (bt o : new ArrayList<bt>(observers)) {
                o.onItemRangeRemoved(position, 1);
            }
        }
    }
}
