/*
 * Reports the result of a phone-edit request back to its EditPhoneDialog. On success it stops the
 * spinner, shows the edit-done toast, notifies the dialog's show listener and dismisses the
 * dialog. On failure it stops the spinner and toasts the message.
 */
package com.zalbezo.gp.ui;

import android.widget.Toast;

import com.zalbezo.gp.listener.EditPhoneListener;
import com.zalbezo.gp.utils.MResource;

class EditPhoneCallback implements EditPhoneListener {

    EditPhoneCallback(EditPhoneDialog dialog) {
       this.dialog = dialog;
    }

    @Override
    public void success(String code) {
        dialog.hideProgress();
        Toast.makeText(dialog.activity,
                MResource.getIdByName(dialog.activity, "string", "im_edit_ok"), Toast.LENGTH_SHORT).show();

        dialog.dialogShowListener.onDismiss();
        dialog.dialog.dismiss();
    }

    @Override
    public void onFailure(String info) {
        dialog.hideProgress();
        // Prepending an empty string turns a null message into the text "null" rather than failing
        // in makeText.
        Toast.makeText(dialog.activity, "" + info, Toast.LENGTH_SHORT).show();
    }
    final EditPhoneDialog dialog;
}
