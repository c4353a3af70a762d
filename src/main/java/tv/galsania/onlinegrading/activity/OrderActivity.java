/*
 * Lists the user's orders with year and status filters, on top of BaseListActivity, which loads
 * the StructOrders store. Tapping an order's title row inserts a detail row directly below it.
 * selectedPosition holds that row's adapter position and shifts the position-to-order mapping for
 * every row after it. Two popups, built on first use, change the filters, which clears the
 * expansion and refreshes the data. The pay button in a detail row starts PayActivity for a
 * result, and a successful payment collapses the expansion and reloads the first page.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.impl.StructOrders;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code checked in onActivityResult to detect a finished payment.
     */
    private static final int REQUEST_PAY = 1;
    @InjectView(R.id.year)
    TextView yearView;
    @InjectView(R.id.status)
    TextView statusView;
    @Inject
    LayoutInflater inflater;
    /**
     * Both popups are built on first tap in onClick and reused; onItemClick tells them apart by
     * their list views.
     */
    ListPopupWindow yearDialog;
    ListPopupWindow statusDialog;

    @InjectResource(R.array.order_state)
    private String[] orderStates;

    /**
     * Status filter value returned by StructOrders.getState for the chosen option index.
     */
    private int state;
    /**
     * Year filter; -1 stands for the first option, which covers all years.
     */
    private int year;
    private StructOrders orders = new StructOrders();
    private ArrayList<String> yearOptions = new ArrayList<String>();
    // Adapter position of the expanded order detail row, -1 when none is expanded
    int selectedPosition = -1;

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.order_title);
        // The year options are the all-years label, then the current year and the two before it:
        // for current year Y the list is all, Y, Y-1, Y-2.
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        yearOptions.add(getString(R.string.history_all_year));
        yearOptions.add(String.valueOf(yearNow));
        yearOptions.add(String.valueOf(yearNow - 1));
        yearOptions.add(String.valueOf(yearNow - 2));
        yearView.setText(yearOptions.get(0));
        statusView.setText(orderStates[0]);
        state = StructOrders.getState(0);
        year = -1;
        // Both filters start at their first option, so the store carries a filter before any data
        // is shown.
        orders.setFilter(year, state);
        selectedPosition = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a finished payment reloads: the expansion is cleared first so getItemCount no
        // longer counts a detail row against the reloaded list.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            selectedPosition = -1;
            orders.requestFirst();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new OrderAdapter();
    }

    @Override
    ListStruct getDataStruct() {
        return orders;
    }

    @Override
    protected void onEmptyData() {
        emptyView.setText(R.string.empty_order);
    }

    @Override
    protected void onDataLoaded() {
        emptyView.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both popups share this listener. The year popup is recognised by its list view, and any
        // other source is treated as the status popup.
        if (yearDialog != null && yearDialog.getListView() == adapterView) {
            yearDialog.dismiss();
            yearView.setText(yearOptions.get(i));
            if (i == 0) {
                year = -1;
            } else {
                // Options after the first are year strings, so they parse straight into the year
                // filter.
                year = Integer.valueOf(yearOptions.get(i));
            }
            orders.setFilter(year, state);
            // A new filter changes the list, so the expanded position would no longer match its
            // order; it is cleared before refreshData.
            selectedPosition = -1;
            refreshData(null);
        } else {
            statusDialog.dismiss();
            statusView.setText(orderStates[i]);
            state = StructOrders.getState(i);
            orders.setFilter(year, state);
            selectedPosition = -1;
            refreshData(null);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.year:
                // Each popup is built once, anchored to the tapped view and made modal, and later
                // taps only show it again.
                if (yearDialog == null) {
                    yearDialog = new ListPopupWindow(this);
                    yearDialog.setAnchorView(v);
                    yearDialog.setModal(true);
                    yearDialog.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, yearOptions));
                    yearDialog.setOnItemClickListener(this);
                }
                yearDialog.show();
                break;
            case R.id.status:
                if (statusDialog == null) {
                    statusDialog = new ListPopupWindow(this);
                    statusDialog.setAnchorView(v);
                    statusDialog.setModal(true);
                    statusDialog.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, orderStates));
                    statusDialog.setOnItemClickListener(this);
                }
                statusDialog.show();
                break;
        }
    }

    class OrderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return createHolder(viewGroup, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindItem((OrderViewHolder) holder, pos);
        }

        public OrderViewHolder createHolder(ViewGroup viewGroup, int type) {
            if (type == 0) {
                return new OrderViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false), type);
            } else if (type == 1) {
                return new OrderViewHolder(inflater.inflate(R.layout.item_order_title, viewGroup, false), type);
            } else if (type == 2) {
                return new OrderViewHolder(inflater.inflate(R.layout.item_order_content, viewGroup, false), type);
            }
            return null;
        }

        public void bindItem(OrderViewHolder holder, int pos) {
            int type = getItemViewType(pos);
            if (type == 1) {
                // Title rows below the open detail row sit one position after their order, so one
                // is subtracted. With the detail at 3, the title at 4 shows order 3, while the
                // title at 2 shows order 2.
                StructOrders.StructBean.ItemBean item = (StructOrders.StructBean.ItemBean) orders.mList.get(selectedPosition != -1 && pos > selectedPosition ? pos - 1 : pos);
                holder.orderIdView.setText(getString(R.string.order_id) + item.orid);
                // The order state is mapped to an index into orderStates; if that throws, the
                // exception is printed and the status text keeps its earlier value.
                try {
                    holder.orderStatusView.setText(orderStates[StructOrders.getPosition(item.orstate)]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                // The detail row always directly follows its title, so its order is at pos - 1.
                StructOrders.StructBean.ItemBean item = (StructOrders.StructBean.ItemBean) orders.mList.get(pos - 1);
                holder.timeView.setText(getString(R.string.order_time) + item.creatime);
                holder.numView.setText(getString(R.string.order_num, item.num));
                // total is divided by 100 and shown with up to two decimals: 1250 becomes 12.5 and
                // 1200 becomes 12.
                holder.feeView.setText(getString(R.string.order_fee, new DecimalFormat("#.##").format(item.total / 100.0)));
                holder.subjectView.setText(getString(R.string.order_subject) + item.title);
                // Orders in the paid state hide the pay button; every other state shows it.
                holder.payButton.setVisibility(item.orstate == StructOrders.StatePayed ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The count is the detail row if one is open, plus the loaded orders, plus the footer
            // while more pages remain: 10 orders, one expanded and not at the end gives 12.
            return (selectedPosition == -1 ? 0 : 1) + orders.getCurrentTotalCount() + (orders.isEnd() ? 0 : 1);
        }

        // 0 = loading footer, 1 = order title row, 2 = expanded order detail row
        @Override
        public int getItemViewType(int pos) {
            // The footer test comes first, so while loading continues the last row is the footer
            // even if selectedPosition points there.
            if (pos + 1 == getItemCount() && !orders.isEnd()) {
                return 0;
            } else if (pos == selectedPosition) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView orderIdView;
        TextView orderStatusView;
        TextView timeView;
        TextView numView;
        TextView feeView;
        TextView subjectView;
        TextView payButton;

        public OrderViewHolder(View view, int type) {
            super(view);
            // Title rows respond to taps on the whole row, and detail rows only on their pay
            // button. Footer rows get no listener.
            if (type == 1) {
                view.setOnClickListener(this);
                orderIdView = (TextView) view.findViewById(R.id.order_id);
                orderStatusView = (TextView) view.findViewById(R.id.order_status);
            } else if (type == 2) {
                timeView = (TextView) view.findViewById(R.id.time);
                numView = (TextView) view.findViewById(R.id.num);
                feeView = (TextView) view.findViewById(R.id.fee);
                subjectView = (TextView) view.findViewById(R.id.subject);
                payButton = (TextView) view.findViewById(R.id.pay);
                payButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == payButton) {
                // The pay button lives in a detail row, whose order is one index before its
                // adapter position.
                StructOrders.StructBean.ItemBean item = (StructOrders.StructBean.ItemBean) orders.mList.get(getPosition() - 1);
                Intent intent = new Intent(OrderActivity.this, PayActivity.class);
                intent.putExtra("oid", item.oid);
                intent.putExtra("price", item.price);
                intent.putExtra("total", item.total);
                intent.putExtra("subject", item.title);
                intent.putExtra("num", item.num);
                // Started for a result so that onActivityResult can reload the list after a
                // payment.
                startActivityForResult(intent, REQUEST_PAY);
            } else if (v == itemView) {
                // Nothing is open yet, so the detail row is opened right below the tapped title.
                if (selectedPosition == -1) {
                    selectedPosition = getPosition() + 1;
                    adapter.notifyItemInserted(selectedPosition);
                } else if (selectedPosition == getPosition() + 1) {
                    int temp = selectedPosition;
                    selectedPosition = -1;
                    adapter.notifyItemRemoved(temp);
                } else if (selectedPosition > getPosition()) {
                    int temp = selectedPosition;
                    selectedPosition = getPosition() + 1;
                    adapter.notifyItemRemoved(temp);
                    adapter.notifyItemInserted(selectedPosition);
                } else {
                    int temp = selectedPosition;
                    selectedPosition = getPosition();
                    adapter.notifyItemRemoved(temp);
                    adapter.notifyItemInserted(selectedPosition);
                }
            }
        }
    }
}
