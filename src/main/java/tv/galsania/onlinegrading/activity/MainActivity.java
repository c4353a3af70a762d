/*
 * Runs the home screen, which shows up to three notices, the subject list and buttons that open
 * the other sections. onCreateEvent requests notices, subjects and contact numbers through three
 * structs and registers for EventBus events. onResult refreshes the adapter of whichever struct
 * finished. Contact numbers feed the customer-service dialog, whose item clicks come back as
 * ContactDialog.ItemClickEvent and start a phone call. A MessageUpdateEvent from
 * MessageDetailActivity triggers a new notice request, and a RESULT_OK from PersonalActivity sends
 * the user back to LoginActivity.
 */
package tv.galsania.onlinegrading.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.dialog2.ContactDialog;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructContact;
import tv.galsania.onlinegrading.struct.impl.StructHomeMessage;
import tv.galsania.onlinegrading.struct.impl.StructSubjects;

@ContentView(R.layout.activity_main)
public class MainActivity extends BusBaseActivity implements AdapterView.OnItemClickListener,
        BaseStruct.ResultListener {

    /**
     * Request code for PersonalActivity, matched in onActivityResult.
     */
    private static final int REQUEST_PERSONAL = 1;

    @InjectView(R.id.notice)
    ListView noticeList;

    @InjectView(R.id.subject)
    ListView subjectList;

    @Inject
    LayoutInflater inflater;

    private NoticeAdapter noticeAdapter;
    private SubjectAdapter subjectAdapter;

    /**
     * Each struct is read both by its adapter and by click handlers, which index mBean.datas by
     * row position.
     */
    StructHomeMessage noticeStruct = new StructHomeMessage();
    StructSubjects subjectsStruct = new StructSubjects();
    StructContact contactStruct = new StructContact();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitleRes(R.string.app_name);

        // 公告列表
        noticeAdapter = new NoticeAdapter();
        noticeList.setAdapter(noticeAdapter);
        // setLayerType exists only from API 11 on, so older devices skip the software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            noticeList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Only the notice list uses an item listener. Subject rows get their own click listener in
        // SubjectAdapter.getView.
        noticeList.setOnItemClickListener(this);

        // 科目列表
        subjectAdapter = new SubjectAdapter();
        subjectList.setAdapter(subjectAdapter);

        noticeStruct.addOnResultListener(this);
        subjectsStruct.addOnResultListener(this);
        contactStruct.addOnResultListener(this);
        noticeStruct.request();
        subjectsStruct.request();
        contactStruct.request();

        // Pairs with unregister in onDestroyEvent, and is what makes both onEvent methods receive
        // events.
        EventBus.getDefault().register(this);
    }

    /**
     * event.position indexes contactStruct.mBean.datas, which has the same order as the
     * "remark:phone" list built for the dialog in onHomeBtn.
     */
    public void onEvent(ContactDialog.ItemClickEvent event) {
        // 拨打电话
        String phoneStr = contactStruct.mBean.datas.get(event.position).phone;
        // Splits the number on hyphens, drops one leading zero from each part and joins the parts.
        // For example, "012-345" becomes "12" + "345", giving "12345". An empty part adds nothing.
        String[] nums = phoneStr.split("-");
        String phone = "";
        for (String num : nums) {
            if (num.length() > 0 && num.charAt(0) == '0') {
                num = num.substring(1);
            }
            phone += num;
        }
        // ACTION_CALL places the call directly instead of opening the dialer with the number.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        EventBus.getDefault().unregister(this);

        noticeStruct.removeOnResultListener(this);
        subjectsStruct.removeOnResultListener(this);
        contactStruct.removeOnResultListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here position is at most 2, since NoticeAdapter caps its count at three.
        if (parent == noticeList) {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            intent.putExtra("mid", noticeStruct.mBean.datas.get(position).mid);
            startActivity(intent);
        }
    }

    @Override
    public void onResult(BaseStruct task, BaseStruct.ResultCode code, String message) {

        // Both adapters refresh on any result code. The contact result gets no refresh because its
        // data is read only when the custom-service button is pressed.
        if (task == subjectsStruct) {
            subjectAdapter.notifyDataSetChanged();
        } else if (task == noticeStruct) {
            noticeAdapter.notifyDataSetChanged();
        }
    }

    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;

            if (noticeStruct.isNew()) {
                // Caps the notice list at three rows; with five notices, min(5, 3) gives 3.
                count = Math.min(noticeStruct.mBean.datas.size(), 3);
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the notice.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            NoticeViewHolder holder;
            if (convertView == null) {
                holder = new NoticeViewHolder();
                itemView = inflater.inflate(R.layout.item_home_notice, parent, false);
                holder.title = (TextView) itemView.findViewById(R.id.title);

                itemView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) itemView.getTag();
            }

            StructHomeMessage.StructBean.ItemBean item = noticeStruct.mBean.datas.get(position);

            String title = "";

            // A non-empty truename is formatted through home_notice and placed before the title;
            // otherwise the row shows the title alone.
            if (item.truename.length() > 0) {
                title += getString(R.string.home_notice, item.truename);
            }
            title += item.title;

            holder.title.setText(title);

            return itemView;
        }
    }

    class NoticeViewHolder {
        TextView title;
    }

    class SubjectAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            int count = 0;

            if (subjectsStruct.isNew()) {
                count = subjectsStruct.mBean.datas.size();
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
            SubjectViewHolder holder;
            if (convertView == null) {
                holder = new SubjectViewHolder();
                itemView = inflater.inflate(R.layout.item_home_subject, parent, false);
                holder.image = (ImageView) itemView.findViewById(R.id.image);
                holder.title = (TextView) itemView.findViewById(R.id.title);
                holder.subtitle = (TextView) itemView.findViewById(R.id.subtitle);

                // The click listener is set once per inflated row. The holder's position, updated
                // on each bind, tells onClick which subject a recycled row now shows.
                itemView.setOnClickListener(this);
                itemView.setTag(holder);
            } else {
                holder = (SubjectViewHolder) itemView.getTag();
            }

            StructSubjects.StructBean.ItemBean item = subjectsStruct.mBean.datas.get(position);

            // Stored before the try block, so clicks resolve to the right subject even when date
            // parsing fails.
            holder.position = position;

            try {
                holder.title.setText(item.title);
                // Cleared first, so deadlines that do not parse leave neither the deadlines nor the
                // icon of the subject this recycled row showed before.
                holder.subtitle.setText("");
                Picasso.with(MainActivity.this).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);

                // Both deadlines must match this pattern. A value that does not match throws; the
                // catch prints it, and the rest of the text and the icon load are skipped for this
                // row.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                        .getDefault());
                Date endEnroll = sdf.parse(item.regendtime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endEnroll);
                // Calendar.MONTH is zero-based, so a March deadline yields 2 and is shown as 3.
                String text = getString(R.string.home_enroll_deadline, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                Date endExam = sdf.parse(item.examendtime);
                calendar.setTime(endExam);
                // Puts the exam deadline on a second line, under the enrolment deadline.
                text += "\n" + getString(R.string.home_exam_deadline, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                holder.subtitle.setText(text);

                // Loads the subject picture scaled to fit within a square of home_icon_size on
                // each side.
                Picasso.with(MainActivity.this).load(item.pic).centerInside().resizeDimen(R.dimen.home_icon_size,
                        R.dimen.home_icon_size).into(holder.image);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return itemView;
        }

        @Override
        public void onClick(View v) {

            SubjectViewHolder holder = (SubjectViewHolder) v.getTag();
            StructSubjects.StructBean.ItemBean item = subjectsStruct.mBean.datas.get(holder
                    .position);
            // Opens SubjectActivity only if enrolment or the exam is still open, passing both
            // flags and both raw deadline strings. Otherwise it shows the home_exam_end toast.
            if (item.is_exam || item.is_reg) {
                Intent intent = new Intent(MainActivity.this, SubjectActivity.class);
                intent.putExtra("sid", item.sid);
                intent.putExtra("title", item.title);
                intent.putExtra("end_enroll_time", item.regendtime);
                intent.putExtra("end_exam_time", item.examendtime);
                intent.putExtra("enable_enroll", item.is_reg);
                intent.putExtra("enable_exam", item.is_exam);
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, R.string.home_exam_end, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    class SubjectViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;

        int position;
    }

    /**
     * Dispatches home-button clicks by view id. StudentsActivity opens with type 1 or 2 here,
     * while LevelActivity passes 3.
     */
    public void onHomeBtn(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.intro:
                intent = new Intent(this, IntrosActivity.class);
                startActivity(intent);
                break;

            case R.id.students:
                intent = new Intent(this, StudentsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.personal:
                startActivityForResult(new Intent(this, PersonalActivity.class), REQUEST_PERSONAL);
                break;

            case R.id.query:
                intent = new Intent(this, StudentsActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.news:
                startActivity(new Intent(this, NewsActivity.class));
                break;

            case R.id.custom_service:
                // Opens the dialog only once contacts have loaded; before that, the tap does
                // nothing.
                if (contactStruct.isNew()) {
                    ArrayList<String> data = new ArrayList<String>();
                    for (StructContact.StructBean.ItemBean item : contactStruct.mBean.datas) {
                        // Builds each entry as "remark:phone" and passes the list to ContactDialog
                        // under the key "list".
                        data.add(item.remark + ":" + item.phone);
                    }
                    Bundle args = new Bundle();
                    args.putStringArrayList("list", data);

                    ContactDialog dialog = new ContactDialog();
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "contact_dialog");
                }
                break;
        }
    }

    /**
     * Posted by MessageDetailActivity after it loads a message. Requesting again refreshes the
     * notice rows through onResult.
     */
    public void onEvent(MessageDetailActivity.MessageUpdateEvent event) {
        // 有消息更新，刷新公告
        noticeStruct.request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PERSONAL) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from PersonalActivity sends the user back to LoginActivity and
                // closes the home screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }
}
