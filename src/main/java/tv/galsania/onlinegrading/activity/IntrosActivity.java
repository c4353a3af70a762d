/*
 * Paged list of intros built on BaseListActivity, which is handed this adapter and introsStruct
 * through the two overrides. The adapter shows one row per loaded item, plus a trailing loading
 * row until the struct reports its end. Tapping an item opens IntroActivity with that item's coid
 * and title.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.impl.StructIntros;

public class IntrosActivity extends BaseListActivity {
    @Inject LayoutInflater inflater;

    private StructIntros introsStruct = new StructIntros();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.home_intro);
    }


    /**
     * emptyView belongs to the base class and may be null, hence the check before setting the
     * text.
     */
    @Override protected void onEmptyData() {
        if (emptyView != null) {
            emptyView.setText(R.string.empty_message);
        }
    }

    @Override RecyclerView.Adapter createAdapter() {
        return new IntrosAdapter();
    }

    @Override ListStruct getDataStruct() {
        return introsStruct;
    }

    class IntrosAdapter extends RecyclerView.Adapter<IntroViewHolder> {
        @Override
        public IntroViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == IntroViewHolder.TYPE_ITEM) {
                return new IntroViewHolder(inflater.inflate(R.layout.item_news, parent, false), type);
            }
            if (type == IntroViewHolder.TYPE_LOADING) {
                return new IntroViewHolder(inflater.inflate(R.layout.item_loading, parent, false), type);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(IntroViewHolder holder, int position) {
            if (getItemViewType(position) == IntroViewHolder.TYPE_ITEM) {
                // Items come back from the struct untyped and are cast to the intros item bean.
                StructIntros.StructBean.ItemBean intro = (StructIntros.StructBean.ItemBean) introsStruct.getItem(position);
                holder.titleView.setText(intro.title);
            }
        }

        // One extra row shows the loading indicator until the list has ended
        @Override public int getItemCount() {
            return introsStruct.getCurrentTotalCount() + (introsStruct.isEnd() ? 0 : 1);
        }

        /**
         * Example: 10 items loaded and not at the end gives a count of 11, so position 10 is the
         * loading row. At the end the count is 10 and every row is an item.
         */
        @Override public int getItemViewType(int position) {
            return (position + 1 == getItemCount() && !introsStruct.isEnd())
                    ? IntroViewHolder.TYPE_LOADING : IntroViewHolder.TYPE_ITEM;
        }
    }

    class IntroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IntroViewHolder(View itemView, int type) {
            super(itemView);
            // Loading rows get no click listener, so tapping them does nothing.
            if (type == TYPE_ITEM) {
                titleView = ((TextView) itemView.findViewById(R.id.title));
                itemView.setOnClickListener(this);
            }
        }

        TextView titleView;
        private static final int TYPE_LOADING = 0, TYPE_ITEM = 1;

        @Override public void onClick(View view) {
            // Only item rows have this listener, so the position always points into the loaded
            // list.
            StructIntros.StructBean.ItemBean intro = (StructIntros.StructBean.ItemBean) introsStruct.mList.get(getPosition());
            Intent intent = new Intent(IntrosActivity.this, IntroActivity.class);
            intent.putExtra("coid", intro.coid);
            intent.putExtra("title", intro.title);
            startActivity(intent);
        }
    }
}
