/*
 * Shows an order's subject, quantity, unit fee, postage and total from the intent extras, then
 * lets the user choose Alipay or Weixin and pay after a confirmation dialog. Amounts arrive as
 * integers in hundredths and are shown divided by 100 with up to two decimals. Each confirmed
 * payment creates a Payment with the shared paymentListener. The previous Payment is released when
 * a new one replaces it and again on destroy.
 */
package tv.galsania.onlinegrading.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.text.DecimalFormat;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.connect.pay.Payment;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BusBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    @InjectView(R.id.num)
    TextView enrollNumView;
    @InjectView(R.id.subject_label)
    TextView subjectLabelView;
    @InjectView(R.id.subject)
    TextView subjectView;
    @InjectView(R.id.fee)
    TextView feeView;
    @InjectView(R.id.postage)
    TextView postageView;
    @InjectView(R.id.pay_by_alipay)
    CheckedTextView alipayCheck;
    @InjectView(R.id.pay_by_weixin)
    CheckedTextView weixinCheck;
    @InjectView(R.id.area_alipay)
    View alipayArea;
    @InjectView(R.id.area_weixin)
    View weixinArea;
    @InjectView(R.id.wait)
    LoadingProgress loading;
    @InjectView(R.id.total)
    TextView totalView;
    @InjectView(R.id.pay)
    TextView payButton;
    /**
     * Null until the first confirmed payment, then the backend chosen at that time.
     */
    private Payment payment;
    private String orderId;
    private String subject;
    /**
     * Order total in hundredths, taken from the total extra.
     */
    private int total;

    boolean backToHome;
    /**
     * One listener instance is passed to every Payment that choosePayment creates.
     */
    private Payment.PaymentListener paymentListener = new PayResultListener(this);

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.pay_title);
        orderId = getIntent().getStringExtra("oid");
        backToHome = getIntent().getBooleanExtra("back_to_home", false);
        subject = getIntent().getStringExtra("subject");
        int num = getIntent().getIntExtra("num", 1);
        int price = getIntent().getIntExtra("price", 0);
        total = getIntent().getIntExtra("total", 0);
        payButton.setOnClickListener(this);
        alipayArea.setOnClickListener(this);
        weixinArea.setOnClickListener(this);
        // Postage is whatever the total holds beyond price × num: price 3000, num 2 and total 6500
        // give postage 500, shown as 5.
        showOrderInfo(subject, num, price, total - price * num, total);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        if (payment != null) {
            payment.release();
        }
    }

    private void showOrderInfo(String subject, int num, int price, int postage, int total) {
        enrollNumView.setText(getString(R.string.pay_enroll_num, num));
        subjectLabelView.setText(R.string.pay_subject);
        subjectView.setText(subject);
        // Each amount is divided by 100 and formatted with up to two decimals: 3000 becomes 30 and
        // 1250 becomes 12.5.
        String feeValue = new DecimalFormat("#.##").format(price / 100.0f);
        SpannableString spannableString = new SpannableString(getString(R.string.pay_fee, feeValue));
        // The orange span starts at fixed character 5 of the formatted text and covers the value's
        // length, so it relies on the string resource placing the value there.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                5, 5 + feeValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeView.setText(spannableString);

        String postageValue = new DecimalFormat("#.##").format(postage / 100.0f);
        SpannableString spannablePostage = new SpannableString(getString(R.string.pay_postage, postageValue));
        // The postage span starts at character 6, one later than the fee and total spans.
        spannablePostage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                6, 6 + postageValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        postageView.setText(spannablePostage);

        String totalValue = new DecimalFormat("#.##").format(total / 100.0f);
        SpannableString spannableTotal = new SpannableString(getString(R.string.pay_total, totalValue));
        spannableTotal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                5, 5 + totalValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalView.setText(spannableTotal);
    }

    @Override
    public void onClick(View v) {
        // Paying always goes through a confirmation dialog whose buttons both report to
        // onClick(DialogInterface, int).
        if (v == payButton) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pay_confirm_tip)
                    .setPositiveButton(R.string.ok, this)
                    .setNegativeButton(R.string.cancel, this)
                    .create().show();
        } else if (v == alipayArea) {
            // The two areas work as a pair of exclusive options: checking one unchecks the other.
            alipayCheck.setChecked(true);
            weixinCheck.setChecked(false);
        } else if (v == weixinArea) {
            alipayCheck.setChecked(false);
            weixinCheck.setChecked(true);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            pay();
        }
    }

    private void pay() {
        // choosePayment runs first so that payment is set before pay is called on it.
        choosePayment();
        // The subject fills both description arguments, and the total is converted from
        // hundredths, so 6500 becomes 65.0.
        payment.pay(orderId, subject, subject, total / 100.0, 0.0, AppPrefs.getInstance().getUsername());
        loading.show();
    }

    private void choosePayment() {
        // The earlier instance is released before it is replaced.
        if (payment != null) {
            payment.release();
        }
        // Weixin is used only when its box is checked; otherwise Alipay is chosen, including when
        // neither option was touched.
        if (weixinCheck != null && weixinCheck.isChecked()) {
            payment = Payment.create(Payment.PaymentType.PayByWeixin, this, paymentListener);
        } else {
            payment = Payment.create(Payment.PaymentType.PayByAlipay, this, paymentListener);
        }
    }

}
