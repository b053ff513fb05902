// Stand-in for androidx.recyclerview (an AAR): only the Adapter / ViewHolder members com.jh.view.IconViewAdapter uses.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Does nothing in this stub, unlike RecyclerView, where it tells the adapter's observers
         * to rebind its items.
         */
        public void notifyDataSetChanged() {
        }
    }
}
