package net.lanlarix.Reminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/*
Alert that tells the user why a reminder cannot be saved
 */
public class BadDataDialogFragment extends DialogFragment {
    /**
     * Plain field, not kept in the arguments bundle, so a fragment the system recreates comes back
     * with it unset.
     */
    private String message;

    public void setMessage(String message) { // Text shown in the alert
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null) // Closes the alert
                .create();
    }
}
