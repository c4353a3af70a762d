/*
 * Shows the strings passed in the "list" argument as a bottom-anchored dialog with no title and no
 * window background. When a row is tapped, it posts an ItemClickEvent with that row's index
 * through EventBus and closes itself. The caller must put the list into the arguments before the
 * view is created.
 */
package tv.galsania.onlinegrading.dialog2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

public class ContactDialog extends RoboDialogFragment implements AdapterView.OnItemClickListener {
    @InjectView(R.id.list)
    ListView list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_contact, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested while the dialog is being built, before its content view
        // is added, since requestFeature only takes effect before content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> contactList = getArguments().getStringArrayList("list");
        list.setAdapter(
                new ArrayAdapter(getActivity(), R.layout.item_contact, contactList));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventBus.getDefault().post(new ItemClickEvent(position));
        dismiss();
    }

    public static class ItemClickEvent {
        /**
         * Index into the argument list, so the receiver maps it back onto the same list it passed
         * in.
         */
        public int position;

        public ItemClickEvent(int position) {
            this.position = position;
        }
    }
}
