/*
 * Lets the user go through an exam's topics, each of which needs a video, and upload one video per
 * topic. examStruct loads the exam for the intent's lid and aid and backs a list made of a notice
 * row, one row per topic and a closing tip row. Tapping a topic that still accepts a video stores
 * it in pendingEcid and opens a source dialog. That dialog's EventBus events start picking or
 * recording a video; the activity result stores selectedPath and opens SubmitDialog, whose actions
 * preview, re-record or open UploadDialog. A successful upload reloads the exam so the rows show
 * the new check state.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.io.File;

import jalrovio.util.LogUtil;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.dialog.ChangeFaceDialog;
import tv.galsania.onlinegrading.dialog2.SubmitDialog;
import tv.galsania.onlinegrading.dialog2.UploadDialog;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructExam;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.EmailValidator;
import tv.galsania.onlinegrading.ui.ShapeBackground;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_submit)
public class SubmitActivity extends BusBaseActivity implements BaseStruct.ResultListener {
  /**
   * Request codes for startActivityForResult; sourceType keeps the code that produced the current
   * video, so returning from a preview can reopen the right dialog.
   */
  private static final int REQUEST_SELECT_VIDEO = 1;
  private static final int REQUEST_CAPTURE_VIDEO = 2;
  private static final int REQUEST_RECORD_VIDEO = 3;
  private static final int REQUEST_PLAY_VIDEO = 4;

  @InjectView(R.id.list)
  RecyclerView submitList;
  @InjectView(R.id.wait)
  LoadingProgress loadingView;

  @Inject LayoutInflater inflater;

  private SubmitAdapter adapter;
  private StructExam examStruct = new StructExam();

  private String lid, aid;
  /**
   * pendingEcid is the topic waiting for a video and selectedPath is the chosen file; both must be
   * set before UploadDialog's arguments are built from them.
   */
  String pendingEcid, selectedPath;
  private int sourceType;

  private void onCreateEvent(@Observes OnCreateEvent event) {
    setTitleRes(R.string.submit_title);
    // Registered here and unregistered in onDestroyEvent, so the onEvent handlers below receive
    // dialog events only while this activity lives.
    EventBus.getDefault().register(this);

    getIntent().getStringExtra("sid");
    lid = getIntent().getStringExtra("lid");
    getIntent().getStringExtra("eid");
    aid = getIntent().getStringExtra("aid");

    adapter = new SubmitAdapter();
    submitList.setLayoutManager(new LinearLayoutManager(this));
    submitList.setHasFixedSize(true);
    submitList.setAdapter(adapter);

    examStruct.addOnResultListener(this);
    // Exam info is set before request(); later reloads reuse the same lid and aid.
    examStruct.setInfo(lid, aid);
    examStruct.request();
    loadingView.show();
  }

  private void onDestroyEvent(@Observes OnDestroyEvent event) {
    examStruct.removeOnResultListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String desc) {
    // Any result code refreshes the list. Rows appear only while examStruct.isNew() holds;
    // otherwise the adapter reports zero items.
    loadingView.hide();
    adapter.notifyDataSetChanged();
  }

  public void onEvent(ChangeFaceDialog.ChangeFaceEvent event) {
    // The source dialog's image actions are reused for video: selecting picks a file, taking a
    // picture records one.
    if (event.type == ChangeFaceDialog.ACTION_SELECT_IMAGE) {
      pickVideo();
    } else if (event.type == ChangeFaceDialog.ACTION_TAKE_PICTURE) {
      recordVideo();
    }
  }

  public void onEvent(UploadDialog.ResultEvent event) {
    // Only a successful upload reloads the exam; failures arrive separately as UploadFailedEvent.
    if (event.code == BaseStruct.ResultCode.Success) {
      examStruct.request();
      loadingView.show();
    }
  }

  public void onEvent(UploadDialog.UploadFailedEvent event) {
    Toast.makeText(this, R.string.submit_upload_fail, Toast.LENGTH_SHORT).show();
  }

  public void onEvent(SubmitDialog.SubmitAction action) {
    if (action == SubmitDialog.SubmitAction.Submit) {
      showUploadDialog();
    } else if (action == SubmitDialog.SubmitAction.Preview) {
      previewVideo(selectedPath);
    } else if (action == SubmitDialog.SubmitAction.Record) {
      recordVideo();
    }
  }

  public void onEvent(UploadDialog.UploadCompleteEvent event) {
    // Reopens the source dialog for the same topic only if canSubmit still accepts a video for it.
    if (canSubmit(pendingEcid))
      showSourceDialog();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK) {
      // The returned content uri is turned into a file path. Picked videos get no record option in
      // SubmitDialog.
      selectedPath = EmailValidator.getPath(this, data.getData());
      sourceType = REQUEST_SELECT_VIDEO;
      showSubmitDialog(false);
    } else if (requestCode == REQUEST_CAPTURE_VIDEO && resultCode == RESULT_OK) {
      selectedPath = EmailValidator.getPath(this, data.getData());
      sourceType = REQUEST_CAPTURE_VIDEO;
      LogUtil.verbose("SubmitActivity", "path:" + selectedPath + ", info" + data.toString());
      showSubmitDialog(true);
    } else if (requestCode == REQUEST_RECORD_VIDEO && resultCode == RESULT_OK) {
      // RecordActivity hands back a path extra directly, so no uri lookup is needed.
      selectedPath = data.getStringExtra("path");
      sourceType = REQUEST_RECORD_VIDEO;
      showSubmitDialog(true);
    } else if (requestCode == REQUEST_PLAY_VIDEO) {
      // recording is offered again unless the video came from the picker
      showSubmitDialog(sourceType == REQUEST_SELECT_VIDEO ? false : true);
    }
  }

  private void pickVideo() {
    // Accepts any video MIME type; the chooser has no title.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
    startActivityForResult(Intent.createChooser(intent, null), REQUEST_SELECT_VIDEO);
  }

  private void recordVideo() {
    startActivityForResult(new Intent(this, RecordActivity.class), REQUEST_RECORD_VIDEO);
  }

  private void previewVideo(String path) {
    Intent intent = new Intent(this, PlayActivity.class);
    intent.putExtra("path", path);
    startActivityForResult(intent, REQUEST_PLAY_VIDEO);
  }

  private void showSubmitDialog(boolean enableRecord) {
    SubmitDialog dialog = new SubmitDialog();
    Bundle bundle = new Bundle();
    // The flag travels in the dialog fragment's arguments bundle under enable_record.
    bundle.putBoolean("enable_record", enableRecord);
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "submit_dialog");
  }

  final void showUploadDialog() {
    Bundle bundle = new Bundle();
    // The upload needs the file, both exam ids and the target topic together; pendingEcid has
    // already been set by a topic tap.
    bundle.putString("path", selectedPath);
    bundle.putString("aid", aid);
    bundle.putString("ecid", pendingEcid);
    bundle.putString("lid", lid);

    UploadDialog dialog = new UploadDialog();
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "upload_dialog");
  }

  private void showSourceDialog() {
    new ChangeFaceDialog(this, ChangeFaceDialog.TYPE_VIDEO).show();
  }

  // true when no video was uploaded for the topic yet or its check state is 2
  private boolean canSubmit(String ecid) {
    // Starts true, so a topic with no uploaded video is open. An unparsable checkstate also leaves
    // it true, and only the first video matching ecid counts.
    boolean result = true;

    for (StructExam.StructBean.DataBean.VideoBean video : examStruct.mBean.datas.video_info) {
      if (video.ecid.equals(ecid)) {
        try {
          result = Integer.valueOf(video.checkstate) == 2;
        } catch (Exception e) {
          e.printStackTrace();
        }

        break;
      }
    }

    return result;
  }

  private class SubmitAdapter extends RecyclerView.Adapter<SubmitHolder> {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_TOPIC = 2;
    private static final int TYPE_TIP = 3;
    private static final int TYPE_FOOTER = 4;

    @Override
    public SubmitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SubmitHolder holder, int position) {
      bindHolder(holder, position);
    }

    public SubmitHolder createHolder(ViewGroup parent, int viewType) {
      // getItemViewType returns only notice, topic or tip, so these three layouts cover every row.
      return viewType == TYPE_NOTICE
          ? new SubmitHolder(inflater.inflate(R.layout.item_submit_notice, parent, false), viewType)
          : viewType == TYPE_TOPIC
              ? new SubmitHolder(inflater.inflate(R.layout.item_submit_topic, parent, false), viewType)
              : viewType == TYPE_TIP
                  ? new SubmitHolder(inflater.inflate(R.layout.item_submit_tip, parent, false), viewType)
                  : null;
    }

    public void bindHolder(SubmitHolder holder, int position) {
      int type = getItemViewType(position);

      if (type == TYPE_NOTICE) {
        holder.titleView.setText(R.string.submit_notice);
        // The play button shows only when the exam has a non-empty reference video url.
        holder.infoView.setText(examStruct.mBean.datas.examination.standard);
        holder.playButton.setVisibility(examStruct.mBean.datas.examination.video_url == null
            || examStruct.mBean.datas.examination.video_url.length() <= 0
            ? View.GONE : View.VISIBLE);
      } else if (type == TYPE_TOPIC) {
        // Row 0 is the notice, so each topic row sits one place after its topic index.
        StructExam.StructBean.DataBean.ExamBean.TopicBean topic = examStruct.mBean.datas.examination.topic.get(position - 1);
        holder.titleView.setText(topic.content);
        // Cyan is reset on every bind so a recycled row that was red does not stay red; states 2
        // and 4 repaint it red.
        ShapeBackground.applyColorResStates(holder.itemView, R.color.cyan, R.color.disabled, R.color.mask);

        for (StructExam.StructBean.DataBean.VideoBean video : examStruct.mBean.datas.video_info) {
          if (video.ecid.equals(topic.ecid)) {
            // Cleared first, so a state that is not 0 to 4, or not a number, keeps nothing of the
            // topic this recycled row showed before.
            holder.statusView.setText("");
            holder.infoView.setVisibility(View.GONE);
            try {
              // For example, checkstate "2" shows the first-review-unpass status on red, while "5"
              // keeps a blank status but still shows duration and creation time.
              switch (Integer.valueOf(video.checkstate)) {
                case 0:
                  holder.statusView.setText(R.string.submit_status_not_reviewed);
                  break;
                case 1:
                  holder.statusView.setText(R.string.submit_status_first_review_pass);
                  break;
                case 2:
                  ShapeBackground.applyColorResStates(holder.itemView, R.color.red, R.color.disabled, R.color.mask);
                  holder.statusView.setText(R.string.submit_status_first_review_unpass);
                  break;
                case 3:
                  holder.statusView.setText(R.string.submit_status_final_review_pass);
                  break;
                case 4:
                  ShapeBackground.applyColorResStates(holder.itemView, R.color.red, R.color.disabled, R.color.mask);
                  holder.statusView.setText(R.string.submit_status_final_review_unpass);
                  break;
                default:
                  break;
              }

              holder.infoView.setVisibility(View.VISIBLE);
              holder.infoView.setText(getString(R.string.submit_info,
                  video.duration, video.creatime));
            } catch (Exception e) {
              e.printStackTrace();
            }

            // Returning here skips the not-submitted fallback, which runs only when no video
            // matches the topic.
            return;
          }
        }

        holder.statusView.setText(R.string.submit_not_submit);
        holder.infoView.setVisibility(View.GONE);
      } else if (type == TYPE_TIP) {
        holder.titleView.setText(isSubmitAllowed()
            ? R.string.submit_tip_all : R.string.submit_tip_need);
      }
    }

    private boolean isSubmitAllowed() {
      // Allowed only when every topic has a video (equal counts) and none is in state 2; an
      // unparsable state also denies it. For example, three topics with states 0, 1 and 4 are
      // allowed, while 0, 2 and 3 are not.
      boolean allow = false;

      if (examStruct.isNew() && examStruct.mBean.datas.examination.topic.size()
          == examStruct.mBean.datas.video_info.size()) {
        allow = true;

        for (StructExam.StructBean.DataBean.VideoBean video : examStruct.mBean.datas.video_info) {
          try {
            if (Integer.valueOf(video.checkstate) == 2) {
              allow = false;
              break;
            }
          } catch (Exception e) {
            e.printStackTrace();
            allow = false;
            break;
          }
        }
      }

      return allow;
    }

    @Override public int getItemCount() {
      // Topics plus the notice and tip rows: three topics give five rows.
      return examStruct.isNew() ? examStruct.mBean.datas.examination.topic.size() + 2 : 0;
    }

    @Override public int getItemViewType(int position) {
      // With five rows, row 0 is the notice, rows 1 to 3 are topics and row 4 is the tip.
      return position + 1 == getItemCount() && examStruct.isNew() ? TYPE_TIP
          : position == 0 ? TYPE_NOTICE : TYPE_TOPIC;
    }
  }

  class SubmitHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    static final int VIEW_NOTICE = 1;
    static final int VIEW_TOPIC = 2;
    static final int VIEW_TIP = 3;

    /**
     * Which views are filled depends on the row type: tip rows set only titleView, and notice rows
     * have no statusView.
     */
    TextView titleView, infoView, statusView, playButton;

    final SubmitActivity activity = SubmitActivity.this;

    public SubmitHolder(View view, int type) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.title);

      // Topic rows react to taps on the whole row, notice rows only to the play button, and tip
      // rows to nothing.
      if (type == VIEW_TOPIC) {
        infoView = (TextView) view.findViewById(R.id.info);
        statusView = (TextView) view.findViewById(R.id.status);

        view.setOnClickListener(this);
      } else if (type == VIEW_NOTICE) {
        infoView = (TextView) view.findViewById(R.id.intro);
        playButton = (TextView) view.findViewById(R.id.play);
        playButton.setOnClickListener(this);
      }
    }

    @Override public void onClick(View v) {
      if (v == playButton) {
        Intent intent = new Intent(SubmitActivity.this, PlayActivity.class);
        intent.putExtra("path", examStruct.mBean.datas.examination.video_url);
        startActivity(intent);
      } else if (v == itemView) {
        int position = getPosition();
        // itemView listens only on topic rows, so the position here is at least 1.
        String ecid = examStruct.mBean.datas.examination.topic.get(position - 1).ecid;

        if (canSubmit(ecid)) {
          // If a saved upload state exists for this exam and topic and its file still exists, the
          // user is asked whether to continue it; otherwise a new video is chosen.
          String path = AppPrefs.getInstance().getUploadState(lid, aid, ecid);

          if (path == null || !new File(path).exists()) {
            selectTopic(ecid);
          } else {
            new AlertDialog.Builder(SubmitActivity.this)
                .setMessage(R.string.submit_continue)
                .setPositiveButton(R.string.yes, new SubmitConfirmListener(this, ecid, path))
                .setNegativeButton(R.string.no, new SubmitCancelListener(this, ecid))
                .create().show();
          }
        }
      }
    }

    private void selectTopic(String ecid) {
      // Set before the source dialog opens, since later steps (UploadDialog arguments and the
      // UploadCompleteEvent check) read pendingEcid.
      pendingEcid = ecid;
      showSourceDialog();
    }

    /**
     * "No" to continuing a saved upload: the topic starts afresh.
     */
    void handleCancel(String ecid) {
      selectTopic(ecid);
    }
  }
}
