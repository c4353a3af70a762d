/*
 * Lists the enrolled students for the sid passed in the intent, grouped under sticky letter
 * headers. onCreateEvent wires the RecyclerView with the student adapter, a sticky-header
 * decoration driven by that same adapter and a divider, then starts the enroll request. The row
 * adapter, the row clicks and the header adapter all read enrollStruct.mSourceDateList directly,
 * so that list is their shared state. Tapping a student opens SubmitActivity for that enrollment.
 * Tapping the empty view opens LevelActivity for the same sid and subject and closes this screen.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructEnroll;
import tv.galsania.onlinegrading.widget.DividerItemDecoration;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_enrolled_students)
public class EnrolledStudentsActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.list)
    RecyclerView list;
    @InjectView(R.id.wait)
    LoadingProgress progressBar;
    @InjectView(R.id.empty)
    TextView emptyView;

    @Inject
    LayoutInflater inflater;

    /**
     * Created in onCreateEvent; the list and the header decoration are both bound to this one
     * instance.
     */
    StudentAdapter adapter;

    /**
     * Both come from the intent extras "sid" and "subject" and are passed on to the next screen;
     * either one is null if its extra is missing.
     */
    private String sid;
    private String subject;

    StructEnroll enrollStruct = new StructEnroll();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.student_select);

        sid = getIntent().getStringExtra("sid");
        subject = getIntent().getStringExtra("subject");

        adapter = new StudentAdapter();
        // With stable ids on, getItemId returns the position, so an item's id is its index rather
        // than anything tied to the student.
        adapter.setHasStableIds(true);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new StickyHeadersBuilder()
                .setAdapter(adapter)
                .setRecyclerView(list)
                .setStickyHeadersAdapter(new HeaderAdapter())
        .build());
        // Opaque light-gray divider between rows, added after the header decoration.
        list.addItemDecoration(new DividerItemDecoration(new ColorDrawable(0xffe6e6e6), 1, 1));
        list.setAdapter(adapter);
        enrollStruct.addOnResultListener(this);

        enrollStruct.setSid(sid);
        enrollStruct.request();

        progressBar.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        enrollStruct.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        // Runs for success and failure alike: the list is redrawn from whatever mSourceDateList
        // holds, and the empty view shows when it has no entries.
        progressBar.hide();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(enrollStruct.mSourceDateList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void onClick(View view) {
        if(view.getId() == R.id.empty) {
            Intent intent = new Intent(this, LevelActivity.class);
            intent.putExtra("sid", sid);
            intent.putExtra("subject", subject);
            startActivity(intent);

            // Because this screen finishes, going back from LevelActivity skips this list.
            finish();
        }
    }

    /**
     * Row count, ids and row content all come from mSourceDateList by index.
     */
    private class StudentAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((StudentViewHolder)holder, position);
        }

        public StudentViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_enrolled_student, parent, false);
            return new StudentViewHolder(view);
        }

        public void bindItemHolder(StudentViewHolder holder, int index) {
            StructEnroll.DirectoryItemBean item =  enrollStruct.mSourceDateList.get(index);
            holder.titleView.setText(item.truename);
            holder.subtitleView.setText(item.applyinfo);
        }

        @Override
        public int getItemCount() { return enrollStruct.mSourceDateList.size(); }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Each row is its own click listener. A click looks up the entry at the holder's current
     * position and passes that entry's lid, eid and aid, plus this screen's sid, to
     * SubmitActivity.
     */
    private class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView subtitleView;

        public StudentViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            StructEnroll.DirectoryItemBean bean = enrollStruct.mSourceDateList.get(getPosition());

            Intent intent = new Intent(EnrolledStudentsActivity.this, SubmitActivity.class);
            intent.putExtra("sid", sid);
            intent.putExtra("lid", bean.lid);
            intent.putExtra("eid", bean.eid);
            intent.putExtra("aid", bean.aid);
            startActivity(intent);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Supplies the sticky headers: each header shows the sort letters of the row it is bound to.
     */
    public class HeaderAdapter implements StickyHeadersAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createHeaderHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeaderHolder((HeaderViewHolder)holder, position);
        }

        public HeaderViewHolder createHeaderHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_student_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

        public void bindHeaderHolder(HeaderViewHolder holder, int position) {
            holder.titleView.setText(enrollStruct.mSourceDateList.get(position).getSortLetters());
        }

        @Override
        public long getHeaderId(int position) {
            // Ids are the hashCode of the sort letters, so rows with equal letters map to the same
            // header id. For letters A, A, B the first two rows share header A and the third
            // starts header B.
            return enrollStruct.mSourceDateList.get(position).getSortLetters().hashCode();
        }
    }
}
