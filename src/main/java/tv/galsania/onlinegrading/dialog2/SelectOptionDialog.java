/*
 * Lets the user pick a country or an ethnicity from injected lists, chosen by the "key" argument.
 * "country" shows countries; any other key shows ethnicities. The adapter and the click handler
 * both go through isCountry, so a clicked position indexes the same list the row was drawn from. A
 * click closes the dialog and posts a HashMap mapping the key to the chosen name, plus the
 * optional "mail" argument under "mail".
 */
package tv.galsania.onlinegrading.dialog2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.impl.StructCountries;
import tv.galsania.onlinegrading.struct.impl.StructEthnic;

public class SelectOptionDialog extends RoboDialogFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.title)
    TextView title;

    @Inject
    StructCountries countries;

    @Inject
    StructEthnic ethnics;

    /**
     * key picks the list and is also the map key of the posted result. mail is only passed
     * through.
     */
    private String key, mail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        key = getArguments().getString("key");
        mail = getArguments().getString("mail");
        list.setAdapter(new OptionAdapter());
        list.setOnItemClickListener(this);
        title.setText(isCountry() ? R.string.student_select_country : R.string.student_select_nationality);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        HashMap<String, String> result = new HashMap<>();
        if (isCountry()) {
            // position comes straight from the list view, so it is the same index getView used for
            // row i of this datas list.
            result.put(key, countries.mBean.datas.get(position).country);
        } else {
            result.put(key, ethnics.mBean.datas.get(position).ethnic);
        }
        if (mail != null) {
            result.put("mail", mail);
        }
        EventBus.getDefault().post(result);
    }

    boolean isCountry() {
        // key must already be read from the arguments, which onViewCreated does before the adapter
        // is set.
        return key.equals("country");
    }

    class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return isCountry() ? countries.mBean.datas.size() : ethnics.mBean.datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so a view is inflated only when none is passed in. The layout's
            // root must be a TextView because it is cast directly.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog, viewGroup, false);
            }

            ((TextView) view).setText(isCountry() ?
                    countries.mBean.datas.get(i).country : ethnics.mBean.datas.get(i).ethnic);
            return view;
        }
    }
}
