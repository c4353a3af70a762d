/*
 * Shows news items as a paged list on top of BaseListActivity, which receives the StructNews store
 * through getDataStruct and this adapter through createAdapter. While more pages remain, the
 * adapter adds a loading footer as the last row. Pinned items get a partly red prefix before their
 * title. Tapping a row opens NewsDetailActivity with the item's title and id.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.impl.StructNews;

public class NewsActivity extends BaseListActivity {

    @Inject
    LayoutInflater inflater;
    /**
     * This is the instance handed to the base class, so loading and binding work on the same list.
     */
    private StructNews news = new StructNews();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.home_news);
    }

    @Override
    protected void onEmptyData() {
        // emptyView may be null, so the empty text is set only when it exists.
        if (emptyView != null) {
            emptyView.setText(R.string.empty_news);
        }
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    ListStruct getDataStruct() {
        return news;
    }

    class NewsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return createHolder(viewGroup, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindItem((NewsViewHolder) holder, pos);
        }

        public NewsViewHolder createHolder(ViewGroup viewGroup, int type) {
            // getItemViewType yields only 0 or 1, so the null return is not reached from this
            // adapter.
            if (type == 1) {
                return new NewsViewHolder(inflater.inflate(R.layout.item_news, viewGroup, false), type);
            } else if (type == 0) {
                return new NewsViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false), type);
            }
            return null;
        }

        public void bindItem(NewsViewHolder holder, int pos) {
            int type = getItemViewType(pos);
            // Footer rows carry no title view and are skipped.
            if (type == 1) {
                StructNews.StructBean.DataBean.ItemBean item = (StructNews.StructBean.DataBean.ItemBean) news.getItem(pos);
                // Pinned items start with the R.string.top text, with characters 1 up to 3
                // coloured red, and the title is appended after it.
                if (item.isTop) {
                    String top = getString(R.string.top);
                    SpannableString spannableString = new SpannableString(top);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                            1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableString);
                } else {
                    // The text is cleared because append below adds to whatever a recycled holder
                    // still shows; without this, titles would pile up.
                    holder.titleView.setText("");
                }
                holder.titleView.append(item.title);
            }
        }

        @Override
        public int getItemCount() {
            // Adds one footer row while the store is not at its end: 15 loaded items and more
            // pages gives 16 rows.
            return news.getCurrentTotalCount() + (news.isEnd() ? 0 : 1);
        }

        // 0 = loading footer, 1 = news row
        @Override
        public int getItemViewType(int pos) {
            // The last row is the footer only while loading can continue; once isEnd is true every
            // row is a news row.
            if (pos + 1 == getItemCount() && !news.isEnd()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        public NewsViewHolder(View itemView, int type) {
            super(itemView);
            // Footer holders get no title view or listener, so onClick runs only for news rows.
            if (type == 1) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getPosition();
            // News rows precede the footer, so the adapter position doubles as the list index.
            StructNews.StructBean.DataBean.ItemBean item = (StructNews.StructBean.DataBean.ItemBean) news.mList.get(pos);
            Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
            // NewsDetailActivity reads this extra as its screen title and the nid extra as the
            // article id.
            intent.putExtra("title", item.title);
            intent.putExtra("nid", item.nid);
            startActivity(intent);
        }
    }
}
