/*
 * Lists students in a sorted list with sticky letter headers, in one of three modes taken from the
 * "type" extra: manage students, open a student's history, or pick several students to pay for. On
 * create, the activity wires the adapter and the header decoration, then asks studentsStruct to
 * load; onResult refreshes the list, the empty view and the count when that load ends. In select
 * mode, row taps toggle eids in selectedEids. The pay button then sends those eids, with the
 * intent's sid and lid, through a StructCreateOrder, and a successful order opens PayActivity.
 * Adding a student, or coming back from a student's page with RESULT_OK, reloads the list.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructCreateOrder;
import tv.galsania.onlinegrading.struct.impl.StructStudents;
import tv.galsania.onlinegrading.widget.DividerItemDecoration;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_students)
public class StudentsActivity extends BusBaseActivity implements BaseStruct.ResultListener {
  /**
   * Modes read from the "type" extra; the title, the pay button, where the count goes, the add
   * menu item and every row click branch on them.
   */
  public static final int TYPE_MANAGE = 1;
  public static final int TYPE_HISTORY = 2;
  public static final int TYPE_SELECT = 3;

  private static final int DEFAULT_TYPE = TYPE_MANAGE;

  @InjectView(R.id.left)
  TextView leftText;
  @InjectView(R.id.right)
  TextView rightText;
  @InjectView(R.id.list)
  RecyclerView studentList;
  @InjectView(R.id.pay)
  TextView payButton;
  @InjectView(R.id.wait)
  LoadingProgress loadingView;
  @InjectView(R.id.empty)
  TextView emptyView;

  @Inject LayoutInflater inflater;

  StudentAdapter studentAdapter;
  private StructCreateOrder orderStruct;
  private int listType;

  private StructStudents studentsStruct = new StructStudents();
  /**
   * eids chosen in select mode. A row shows checked when its eid is in here, and the pay button is
   * enabled only while the list is non-empty.
   */
  ArrayList<String> selectedEids = new ArrayList();

  private void onCreateEvent(@Observes OnCreateEvent event) {
    listType = getIntent().getIntExtra("type", DEFAULT_TYPE);
    // Only manage mode gets the students title; history and select modes both use the selection
    // title.
    setTitleRes(listType == TYPE_MANAGE ? R.string.home_students : R.string.student_select);

    payButton.setVisibility(listType == TYPE_SELECT ? View.VISIBLE : View.GONE);
    // The list is still empty at this point, so the button starts disabled until a row is checked.
    payButton.setEnabled(selectedEids.size() != 0);
    // Select mode puts its hint on the left label, which is why onResult writes the student count
    // to the right label in that mode.
    if (listType == TYPE_SELECT)
      leftText.setText(R.string.student_select_multiple);

    studentAdapter = new StudentAdapter();
    // Stable ids come from getItemId, which returns the row position itself.
    studentAdapter.setHasStableIds(true);

    studentList.setHasFixedSize(true);
    studentList.setLayoutManager(new LinearLayoutManager(this));
    // sticky section headers built on top of the student adapter
    studentList.addItemDecoration(new StickyHeadersBuilder()
        .setAdapter(studentAdapter)
        .setRecyclerView(studentList)
        .setStickyHeadersAdapter(new HeaderAdapter())
        .build());
    studentList.addItemDecoration(new DividerItemDecoration(new ColorDrawable(0xFFE6E6E6), 1, 1));

    studentList.setAdapter(studentAdapter);

    // The listener is attached before request() so the load result reaches onResult; the loading
    // view stays up until onResult hides it.
    studentsStruct.addOnResultListener(this);
    studentsStruct.request();
    loadingView.show();
  }

  private void onDestroyEvent(@Observes OnDestroyEvent event) {
    // Detaching both structs keeps them from calling onResult on this activity after it is
    // destroyed.
    studentsStruct.removeOnResultListener(this);

    if (orderStruct != null)
      orderStruct.removeOnResultListener(this);
  }

  /**
   * Each tap builds a fresh order. The previous order struct is detached first, so only the newest
   * request reaches onResult.
   */
  public void onClick(View view) {
    if (view.getId() == R.id.pay) {
      if (orderStruct != null)
        orderStruct.removeOnResultListener(this);

      orderStruct = new StructCreateOrder();
      orderStruct.addOnResultListener(this);
      orderStruct.setSid(getIntent().getStringExtra("sid"));
      orderStruct.setLid(getIntent().getStringExtra("lid"));
      orderStruct.setEids(selectedEids);
      orderStruct.request();
      loadingView.show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // History mode gets no add item; the other modes get group 1, id 1, which
    // onOptionsItemSelected matches.
    if (listType != TYPE_HISTORY) {
      MenuItem item = menu.add(1, 1, 1, getString(R.string.student_add));
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    // Request code 1 is shared with StudentActivity, so a RESULT_OK from either screen reloads the
    // list in onActivityResult.
    if (item.getGroupId() == 1 && item.getItemId() == 1)
      startActivityForResult(new Intent(this, SetStudentActivity.class), 1);
    else
      result = super.onOptionsItemSelected(item);

    return result;
  }

  @Override
  public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String desc) {
    // Both structs report here and are told apart by identity. The list refresh runs whatever
    // result code the load ends with.
    if (struct == studentsStruct) {
      loadingView.hide();
      studentAdapter.notifyDataSetChanged();

      int size = studentsStruct.mSourceDateList.size();
      emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);

      // An empty list clears the label instead of showing a count of zero.
      if (listType == TYPE_SELECT)
        rightText.setText(size == 0 ? "" : getString(R.string.student_sum, size));
      else
        leftText.setText(size == 0 ? "" : getString(R.string.student_sum, size));
    } else if (struct == orderStruct) {
      loadingView.hide();

      // Any code other than Success shows desc as a toast and stays on this screen.
      if (code == BaseStruct.ResultCode.Success) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("oid", orderStruct.mBean.datas.oid);
        intent.putExtra("price", orderStruct.mBean.datas.price);
        intent.putExtra("total", orderStruct.mBean.datas.total);
        intent.putExtra("subject", orderStruct.mBean.datas.title);
        intent.putExtra("num", orderStruct.mBean.datas.num);
        intent.putExtra("back_to_home", true);
        startActivity(intent);
      } else {
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1 && resultCode == RESULT_OK) {
      studentsStruct.request();
      loadingView.show();
    }
  }

  private class StudentAdapter extends RecyclerView.Adapter<StudentHolder> {
    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StudentHolder holder, int position) {
      bindHolder(holder, position);
    }

    /**
     * Select mode inflates a checkable row. bindHolder casts titleView to CheckedTextView only in
     * that mode, so the layout choice and the cast must stay in step.
     */
    public StudentHolder createHolder(ViewGroup parent, int viewType) {
      return listType == TYPE_SELECT
          ? new StudentHolder(inflater.inflate(R.layout.item_student_check, parent, false))
          : new StudentHolder(inflater.inflate(R.layout.item_student, parent, false));
    }

    public void bindHolder(StudentHolder holder, int position) {
      holder.titleView.setText(studentsStruct.mSourceDateList.get(position).truename);

      if (listType == TYPE_SELECT) {
        // The check mark is set on every bind, both on and off, so a recycled row never keeps the
        // state of the student it showed before.
        String eid = studentsStruct.mSourceDateList.get(position).eid;
        ((CheckedTextView) holder.titleView).setChecked(selectedEids.contains(eid));
      }
    }

    @Override public int getItemCount() {
      return studentsStruct.mSourceDateList.size();
    }

    /**
     * The position is the id, so ids follow row order rather than the student.
     */
    @Override public long getItemId(int position) {
      return position;
    }
  }

  public class HeaderAdapter implements StickyHeadersAdapter<HeaderHolder> {
    @Override
    public HeaderHolder onCreateViewHolder(ViewGroup parent) {
      return createHeaderHolder(parent);
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position) {
      bindHeaderHolder(holder, position);
    }

    public HeaderHolder createHeaderHolder(ViewGroup parent) {
      return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_header, parent, false));
    }

    public void bindHeaderHolder(HeaderHolder holder, int position) {
      holder.titleView.setText(studentsStruct.mSourceDateList.get(position).getSortLetters());
    }

    @Override
    public long getHeaderId(int position) {
      // Rows whose sort letters hash the same share one header. For example, rows A, A, B give
      // hash("A") twice and then hash("B"), so one header covers the first two rows. The list
      // therefore has to be grouped by letters for each header to appear only once.
      return studentsStruct.mSourceDateList.get(position).getSortLetters().hashCode();
    }
  }

  public class HeaderHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public HeaderHolder(View itemView) {
      super(itemView);

      titleView = (TextView) itemView.findViewById(R.id.title);
    }
  }

  private class StudentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView titleView;

    public StudentHolder(View itemView) {
      super(itemView);

      titleView = (TextView) itemView.findViewById(R.id.title);
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      // Manage mode opens the student page for a result (code 1, which reloads the list on
      // RESULT_OK); history mode just opens the history; select mode toggles the eid.
      if (listType == TYPE_MANAGE) {
        Intent intent = new Intent(StudentsActivity.this, StudentActivity.class);
        intent.putExtra("eid", studentsStruct.mSourceDateList.get(getPosition()).eid);
        intent.putExtra("name", studentsStruct.mSourceDateList.get(getPosition()).truename);
        startActivityForResult(intent, 1);
      } else if (listType == TYPE_HISTORY) {
        Intent intent = new Intent(StudentsActivity.this, HistoryActivity.class);
        intent.putExtra("eid", studentsStruct.mSourceDateList.get(getPosition()).eid);
        startActivity(intent);
      } else if (listType == TYPE_SELECT) {
        int position = getPosition();
        String eid = studentsStruct.mSourceDateList.get(getPosition()).eid;

        // A second tap on the same row removes its eid, so this toggle never adds a duplicate.
        if (selectedEids.contains(eid))
          selectedEids.remove(eid);
        else
          selectedEids.add(eid);

        // Only this row is redrawn, which reruns bindHolder to update its check mark.
        studentAdapter.notifyItemChanged(position);
        payButton.setEnabled(selectedEids.size() > 0);
      }
    }
  }
}
