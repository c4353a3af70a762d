/*
 * Exam history list that can be filtered by subject, year and status. The create event requests
 * only the filter options. When those arrive, onResult puts an "all" entry at the front of each
 * option list and then requests the history for the exam id from the intent. Picking an entry in
 * any filter popup rebuilds the filter from all three indices and requests the history again. Each
 * history row can open a send-mail dialog. Mail requests reach onEventMainThread through EventBus,
 * and onResult handles each reply according to which struct sent it.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.dialog2.SendMailDialog;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructFilterHistory;
import tv.galsania.onlinegrading.struct.impl.StructHistory;
import tv.galsania.onlinegrading.struct.impl.StructSendMail;
import tv.galsania.onlinegrading.widget.DividerItemDecoration;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_history)
public class HistoryActivity extends BusBaseActivity implements AdapterView.OnItemClickListener, BaseStruct.ResultListener {

    @InjectView(R.id.list) RecyclerView listView;
    @InjectView(R.id.wait) LoadingProgress waitProgress;
    @InjectView(R.id.subject) TextView subjectView;
    @InjectView(R.id.year) TextView yearView;
    @InjectView(R.id.status) TextView statusView;
    @InjectView(R.id.empty) TextView emptyView;
    @Inject LayoutInflater inflater;
    @InjectResource(R.array.exam_state) String[] examStates;
    /**
     * Each popup is created on its first tap and reused afterwards. Its adapter wraps the filter
     * list itself, so it also shows the prepended "all" entry.
     */
    ListPopupWindow subjectDialog, yearDialog, statusDialog;

    private HistoryAdapter adapter;
    /**
     * Index 0 in each list is the "all" entry and maps to a null filter. The status is passed as
     * index minus 1, so "all" becomes -1 and the first real status becomes 0.
     */
    private int subjectIndex, yearIndex, statusIndex;
    private String examId;
    private StructHistory historyStruct = new StructHistory();
    private StructFilterHistory filterStruct = new StructFilterHistory();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.history_title);
        // Registered so that onEventMainThread receives MailInfo events; onDestroyEvent
        // unregisters it.
        EventBus.getDefault().register(this);

        examId = getIntent().getStringExtra("eid");

        adapter = new HistoryAdapter();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.line_solid),
                1);
        dividerDecoration.setProvider(new HistoryHeaderFilter(this));
        listView.addItemDecoration(dividerDecoration);

        historyStruct.setEid(examId);
        historyStruct.addOnResultListener(this);
        filterStruct.addOnResultListener(this);
        // The history request is not sent here; it is chained from the filter result in onResult,
        // so history always loads after the filter lists exist.
        filterStruct.request();
        waitProgress.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        historyStruct.removeOnResultListener(this);
        filterStruct.removeOnResultListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each MailInfo gets a new StructSendMail with this activity as its listener. onResult removes
     * the listener again when that request answers.
     */
    public void onEventMainThread(StructSendMail.MailInfo info) {
        StructSendMail sendMailStruct = new StructSendMail();
        sendMailStruct.setInfo(info);
        sendMailStruct.addOnResultListener(this);
        sendMailStruct.request();
    }

    @Override public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String msg) {
        // Example: subjects [A, B] from the server become [all, A, B] with subjectIndex 0, so
        // setFilter gets null for subject. Year is handled the same way, and status gets 0 - 1 =
        // -1. The result code is not checked on this branch.
        if (struct == filterStruct) {
            filterStruct.mBean.datas.subject.add(0, getString(R.string.history_all_subject));
            subjectIndex = 0;
            subjectView.setText(filterStruct.mBean.datas.subject.get(0));
            filterStruct.mBean.datas.year.add(0, getString(R.string.history_all_year));
            yearIndex = 0;
            yearView.setText(filterStruct.mBean.datas.year.get(0));
            filterStruct.mBean.datas.score.add(0, getString(R.string.history_all_state));
            statusIndex = 0;
            statusView.setText(filterStruct.mBean.datas.score.get(0));
            historyStruct.setFilter(subjectIndex == 0 ? null : filterStruct.mBean.datas.subject.get(subjectIndex),
                    yearIndex == 0 ? null : filterStruct.mBean.datas.year.get(yearIndex),statusIndex-1);
            historyStruct.request();
        } else if (struct == historyStruct) {
            waitProgress.hide();
            adapter.notifyDataSetChanged();
            // The empty message appears only when data has loaded and the list has no items;
            // otherwise the text is cleared.
            emptyView.setText(historyStruct.isNew() && historyStruct.mBean.datas.size() == 0
                    ? getString(R.string.empty_history) : "");
        } else if (struct instanceof StructSendMail) {
            // Detaching here drops the activity's link to the one-off mail struct once its reply
            // arrives.
            struct.removeOnResultListener(this);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is found by comparing its ListView with the clicked parent; anything that is
        // neither the subject nor the year list is treated as the status popup.
        if (subjectDialog != null && subjectDialog.getListView() == parent) {
            subjectDialog.dismiss();
            subjectIndex = position;
            subjectView.setText(filterStruct.mBean.datas.subject.get(position));
        } else if (yearDialog != null && yearDialog.getListView() == parent) {
            yearDialog.dismiss();
            yearIndex = position;
            yearView.setText(filterStruct.mBean.datas.year.get(position));
        } else {
            statusDialog.dismiss();
            statusIndex = position;
            statusView.setText(filterStruct.mBean.datas.score.get(position));
        }
        // Rebuilds the filter from all three current indices, not just the one that changed, using
        // the same mapping as the first request.
        historyStruct.setFilter(subjectIndex == 0 ? null : filterStruct.mBean.datas.subject.get(subjectIndex),
                yearIndex == 0 ? null : filterStruct.mBean.datas.year.get(yearIndex),statusIndex-1);
        historyStruct.request();
        // Refreshing right after the request lets the adapter show its single loading row while
        // historyStruct reports lazy or fetching.
        adapter.notifyDataSetChanged();
        waitProgress.show();
    }


    /**
     * A popup opens only after the filter lists have loaded (isNew) and only if the tapped list is
     * not empty; otherwise the tap does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subject:
                if (!filterStruct.isNew() || filterStruct.mBean.datas.subject.size() == 0) {
                    return;
                }
                if (subjectDialog == null) {
                    subjectDialog = new ListPopupWindow(this);
                    subjectDialog.setAnchorView(v);
                    subjectDialog.setModal(true);
                    subjectDialog.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, filterStruct.mBean.datas.subject));
                    subjectDialog.setOnItemClickListener(this);
                }
                subjectDialog.show();
                break;
            case R.id.year:
                if (!filterStruct.isNew() || filterStruct.mBean.datas.year.size() == 0) {
                    return;
                }
                if (yearDialog == null) {
                    yearDialog = new ListPopupWindow(this);
                    yearDialog.setAnchorView(v);
                    yearDialog.setModal(true);
                    yearDialog.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, filterStruct.mBean.datas.year));
                    yearDialog.setOnItemClickListener(this);
                }
                yearDialog.show();
                break;
            case R.id.status:
                if (!filterStruct.isNew() || filterStruct.mBean.datas.score.size() == 0) {
                    return;
                }
                if (statusDialog == null) {
                    statusDialog = new ListPopupWindow(this);
                    statusDialog.setAnchorView(v);
                    statusDialog.setModal(true);
                    statusDialog.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, filterStruct.mBean.datas.score));
                    statusDialog.setOnItemClickListener(this);
                }
                statusDialog.show();
                break;
        }
    }

    /**
     * Reads historyStruct directly. While it is lazy or fetching there is one loading row. Once
     * loaded, there is one row per item. In any other state there are no rows.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == HistoryViewHolder.TYPE_LOADING) {
                return new HistoryViewHolder(inflater.inflate(R.layout.item_loading, parent, false), type);
            }
            return new HistoryViewHolder(inflater.inflate(R.layout.item_history, parent, false), type);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // Loading rows have nothing to bind.
            if (getItemViewType(position) == HistoryViewHolder.TYPE_ITEM) {
                StructHistory.StructBean.ItemBean history = historyStruct.mBean.datas.get(position);
                holder.titleView.setText(history.title);
                holder.timeView.setText(getString(R.string.history_time) + history.applytime);
                holder.serialView.setText(getString(R.string.history_serial) + history.tnum);
                holder.levelView.setText(getString(R.string.history_level) + history.levelname);
                holder.scoreStatusView.setText(getString(R.string.history_status) + history.score);

                // The comment label and text are hidden together when the comment is null or
                // empty. A non-empty compose value likewise shows the score block and the download
                // label.
                if (history.comment == null || history.comment.length() == 0) {
                    holder.commentLabel.setVisibility(View.GONE);
                    holder.commentView.setVisibility(View.GONE);
                } else {
                    holder.commentView.setText(history.comment);
                    holder.commentLabel.setVisibility(View.VISIBLE);
                    holder.commentView.setVisibility(View.VISIBLE);
                }
                holder.scoreLayout.setVisibility(history.compose == null || history.compose.length() == 0 ? View.GONE : View.VISIBLE);
                holder.downloadScoreLabel.setVisibility(history.compose == null || history.compose.length() == 0
                        ? View.GONE : View.VISIBLE);
            }

        }

        @Override public int getItemCount() {
            return historyStruct.isLazy() || historyStruct.isFetching()
                    ? 1 : historyStruct.isNew() ? historyStruct.mBean.datas.size() : 0;
        }

        @Override public int getItemViewType(int position) {
            return historyStruct.isLazy() || historyStruct.isFetching()
                    ? HistoryViewHolder.TYPE_LOADING : HistoryViewHolder.TYPE_ITEM;
        }
    }


    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These values match the types returned by getItemViewType.
         */
        private static final int TYPE_LOADING = 0, TYPE_ITEM = 1;

        HistoryViewHolder(View itemView, int type) {
            super(itemView);
            // Only item rows look up their child views; loading holders leave every field null,
            // which is why binding checks the type first.
            if (type == TYPE_ITEM) {
                titleView = ((TextView) itemView.findViewById(R.id.title));
                timeView = ((TextView) itemView.findViewById(R.id.time));
                serialView = ((TextView) itemView.findViewById(R.id.serial));
                levelView = ((TextView) itemView.findViewById(R.id.level));
                scoreStatusView = ((TextView) itemView.findViewById(R.id.status));
                commentLabel = ((TextView) itemView.findViewById(R.id.label_comment));
                commentView = ((TextView) itemView.findViewById(R.id.comment));
                downloadScoreLabel = ((TextView) itemView.findViewById(R.id.label_download_score));
                sendScoreButton = ((TextView) itemView.findViewById(R.id.send_score));
                scoreLayout = itemView.findViewById(R.id.score);

                sendScoreButton.setOnClickListener(this);
            }
        }

        TextView titleView, timeView, serialView, levelView, scoreStatusView,
                commentLabel, commentView, downloadScoreLabel, sendScoreButton;
        View scoreLayout;

        /**
         * Finds the row's item by adapter position and does nothing if it has no compose URL.
         * Otherwise it opens the send-mail dialog with the exam, sid, lid, URL and score type in
         * its arguments.
         */
        @Override public void onClick(View view) {
            if (view == sendScoreButton) {
                StructHistory.StructBean.ItemBean history = historyStruct.mBean.datas.get(getPosition());
                if (history.compose == null || history.compose.length() == 0) {
                    return;
                }
                SendMailDialog dialog = new SendMailDialog();
                Bundle args = new Bundle();
                args.putString("eid", examId);
                args.putString("sid", history.sid);
                args.putString("lid", history.lid);
                args.putString("url", history.compose);
                args.putInt("type", SendMailDialog.TYPE_SCORE);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "sendScore");
            }
        }
    }
}
