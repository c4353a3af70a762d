/*
 * Lists the levels of one subject in a grid and opens StudentsActivity for the level the user
 * taps. onCreateEvent reads the subject id and name from the starting intent, requests the level
 * list through subjectLevelStruct and shows a spinner. onResult hides the spinner, refreshes the
 * grid and, on success, fills the intro text. The adapter and the click handler both read
 * subjectLevelStruct.mBean.datas.levels, so a grid position maps straight onto that list.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructSubjectLevel;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_level)
public class LevelActivity extends BusBaseActivity implements AdapterView.OnItemClickListener,
        BaseStruct.ResultListener {

    @InjectView(R.id.grid)
    GridView levelGrid;
    @InjectView(R.id.wait)
    LoadingProgress waitProgress;
    @InjectView(R.id.content)
    View contentView;
    @InjectView(R.id.intro)
    TextView introView;
    @Inject
    LayoutInflater inflater;
    LevelAdapter adapter;
    private String subjectId;
    private String subjectName;
    /**
     * Shared by the adapter, the click handler and onResult. Its listener is added in
     * onCreateEvent and removed in onDestroyEvent.
     */
    private StructSubjectLevel subjectLevelStruct = new StructSubjectLevel();

    private void onCreateEvent(@Observes OnCreateEvent event) {

        setTitleRes(R.string.subject_select_level);
        subjectId = getIntent().getStringExtra("sid");
        subjectName = getIntent().getStringExtra("subject");

        adapter = new LevelAdapter();
        levelGrid.setAdapter(adapter);
        levelGrid.setOnItemClickListener(this);

        subjectLevelStruct.setSubjectId(subjectId);
        subjectLevelStruct.addOnResultListener(this);
        // The spinner shows once the request has started, and onResult hides it whatever the
        // result code.
        subjectLevelStruct.request();

        waitProgress.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        subjectLevelStruct.removeOnResultListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, StudentsActivity.class);
        intent.putExtra("sid", subjectId);
        // Indexes levels directly by grid position, which matches because getCount reports
        // levels.size() and getItem is not used.
        StructSubjectLevel.StructBean.ItemBean item = subjectLevelStruct.mBean.datas.levels.get(position);
        intent.putExtra("lid", item.lid);
        // A price that Integer.valueOf cannot parse, such as an empty string, throws here. The
        // exception is only printed, and the intent starts without a "price" extra. A price of
        // "30" is passed as the int 30.
        try {
            intent.putExtra("price", Integer.valueOf(item.price).intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Joins the two names with a hyphen, so subject "Math" and level "Level 2" give
        // "Math-Level 2".
        intent.putExtra("subject", subjectName + "-" + item.levelname);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    @Override
    public void onResult(BaseStruct task, BaseStruct.ResultCode code, String message) {

        waitProgress.hide();
        // Refreshes the grid on every result, failures included, so getCount is evaluated again.
        adapter.notifyDataSetChanged();
        if (code == BaseStruct.ResultCode.Success) {
            // Picks which substring of the declare text becomes a link. It tries the postage
            // string from the response first, then the two string resources in turn, each matched
            // at its last occurrence. A null postage skips straight to the resources.
            int index = -1;
            String link = null;
            if (subjectLevelStruct.mBean.datas.postage != null) {
                link = subjectLevelStruct.mBean.datas.postage;
                index = subjectLevelStruct.mBean.datas.declare.lastIndexOf(link);
            }
            if (index == -1) {
                link = getString(R.string.subject_postage);
                index = subjectLevelStruct.mBean.datas.declare.lastIndexOf(link);
            }
            if (index == -1) {
                link = getString(R.string.subject_postage_2);
                index = subjectLevelStruct.mBean.datas.declare.lastIndexOf(link);
            }
            // The span covers exactly the matched text, from index to index plus the link length.
            // LinkMovementMethod is what makes the ClickableSpan respond to taps.
            if (index != -1) {
                SpannableString spanString = new SpannableString(subjectLevelStruct.mBean.datas.declare);
                ClickableSpan linkSpan = new PostageLinkSpan(this, link);
                spanString.setSpan(linkSpan, index, index + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                introView.setText(spanString);
                introView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                introView.setText(subjectLevelStruct.mBean.datas.declare);
            }

            // The content area is made visible only after a successful result.
            contentView.setVisibility(View.VISIBLE);
        }
    }

    class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;

            // Reports no rows until isNew() is true, so getView never reads levels before then.
            if (subjectLevelStruct.isNew()) {
                count = subjectLevelStruct.mBean.datas.levels.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            LevelViewHolder holder;
            // Inflates a row only when no recycled view is given, and caches its title view in a
            // tag holder for later reuse.
            if (convertView == null) {
                holder = new LevelViewHolder();
                itemView = inflater.inflate(R.layout.item_subject_level, parent, false);
                holder.title = (TextView) itemView.findViewById(R.id.title);

                itemView.setTag(holder);
            } else {
                holder = (LevelViewHolder) itemView.getTag();
            }

            StructSubjectLevel.StructBean.ItemBean item = subjectLevelStruct.mBean.datas.levels.get
                    (position);

            holder.title.setText(item.levelname);

            return itemView;
        }
    }

    class LevelViewHolder {
        TextView title;
    }
}
