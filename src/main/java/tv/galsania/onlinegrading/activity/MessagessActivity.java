/*
 * Shows the user's messages as a paged list on top of BaseListActivity, which receives the
 * StructMessages store through getDataStruct and this adapter through createAdapter. While the
 * store reports more pages, the adapter adds one loading footer row after the messages. Each
 * message row shows its title, grey if read and black if unread. Tapping a row opens
 * MessageDetailActivity with the message id.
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
import tv.galsania.onlinegrading.struct.impl.StructMessages;

public class MessagessActivity extends BaseListActivity {

    @Inject
    LayoutInflater inflater;
    /**
     * The base class reads this same instance through getDataStruct, so its loading logic and the
     * adapter share one data set.
     */
    private StructMessages messages = new StructMessages();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.home_messages);
    }

    @Override
    protected void onEmptyData() {
        // emptyView may be null here, so the empty text is set only when the view exists.
        if (emptyView != null) {
            emptyView.setText(R.string.empty_message);
        }
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new MessageAdapter();
    }

    @Override
    ListStruct getDataStruct() {
        return messages;
    }

    class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return createHolder(viewGroup, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindItem((MessageViewHolder) holder, pos);
        }

        public MessageViewHolder createHolder(ViewGroup viewGroup, int type) {
            // getItemViewType returns only 0 or 1, so the null return for other types is not
            // reached through this adapter.
            if (type == 1) {
                return new MessageViewHolder(inflater.inflate(R.layout.item_news, viewGroup, false), type);
            } else if (type == 0) {
                return new MessageViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false), type);
            }
            return null;
        }

        public void bindItem(MessageViewHolder holder, int pos) {
            // Footer holders have no title view, so only type 1 rows are bound.
            int type = getItemViewType(pos);
            if (type == 1) {
                StructMessages.StructBean.ItemBean item = (StructMessages.StructBean.ItemBean) messages.getItem(pos);
                holder.titleView.setText(item.title);
                // Both colours are set so that a recycled holder does not keep the colour of its
                // previous message; isread above 0 gives grey, 0 or less gives black.
                holder.titleView.setTextColor(item.isread > 0 ? 0xFF757575 : 0xFF000000);
            }
        }

        @Override
        public int getItemCount() {
            // One extra footer row is counted while more pages remain: 20 loaded messages not at
            // the end gives 21 rows, and 20 once isEnd is true.
            return messages.getCurrentTotalCount() + (messages.isEnd() ? 0 : 1);
        }

        // 0 = loading footer, 1 = message row
        @Override
        public int getItemViewType(int pos) {
            if (pos + 1 == getItemCount() && !messages.isEnd()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        public MessageViewHolder(View itemView, int type) {
            super(itemView);
            // Footer holders get no title view and no click listener, so onClick fires only for
            // message rows.
            if (type == 1) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Message rows come before the footer, so the adapter position is also the index into
            // mList.
            int pos = getPosition();
            StructMessages.StructBean.ItemBean item = (StructMessages.StructBean.ItemBean) messages.mList.get(pos);
            Intent intent = new Intent(MessagessActivity.this, MessageDetailActivity.class);
            intent.putExtra("mid", item.mid);
            startActivity(intent);
        }
    }
}
