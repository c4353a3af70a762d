/*
 * Keeps the register button enabled exactly while the agreement checkbox is checked, and disables
 * it as soon as the box is cleared.
 */
package tv.galsania.onlinegrading.activity;

import android.widget.CompoundButton;

class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    final RegisterActivity activity;

    AgreementCheckListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.registerButton.setEnabled(isChecked);
    }

}
