package com.dortarix.ethernetmanager.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds one final reference per view of the main screen, set once at construction and never
 * reassigned.
 */
public final class ActivityMainBinding {
    public final Button buttonSave;
    public final EditText editDns1;
    public final EditText editDns2;
    public final EditText editGateway;
    public final EditText editIpAddress;
    public final EditText editPrefix;
    public final Spinner spinnerMode;
    public final TextView textVersion;

    /**
     * Views are stored as given without null checks, so a missing view fails only when first used.
     */
    public ActivityMainBinding(ConstraintLayout rootView,
            Button buttonSave,
            EditText editDns1,
            EditText editDns2,
            EditText editGateway,
            EditText editIpAddress,
            EditText editPrefix,
            Spinner spinnerMode,
            TextView textVersion) {
        this.buttonSave = buttonSave;
        this.editDns1 = editDns1;
        this.editDns2 = editDns2;
        this.editGateway = editGateway;
        this.editIpAddress = editIpAddress;
        this.editPrefix = editPrefix;
        this.spinnerMode = spinnerMode;
        this.textVersion = textVersion;
    }

}
