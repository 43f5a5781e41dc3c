/*
 * Holds typed references to the main screen's views: the save button, mode spinner, address,
 * prefix, gateway and DNS fields, and the version label. The static inflate method builds the
 * layout, finds each child by id and passes them to the constructor. getRoot returns the top-level
 * container for display.
 */
package com.dortarix.ethernetmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dortarix.ethernetmanager.R;

public final class ActivityMainBinding {
    /**
     * Top-level container of the inflated layout, reachable only through getRoot.
     */
    private final ConstraintLayout rootView;
    public final Button buttonSave;
    public final EditText editDns1;
    public final EditText editDns2;
    public final EditText editGateway;
    public final EditText editIpAddress;
    public final EditText editPrefix;
    public final Spinner spinnerMode;
    public final TextView textVersion;

    public ActivityMainBinding(ConstraintLayout rootView,
            Button buttonSave,
            EditText editDns1,
            EditText editDns2,
            EditText editGateway,
            EditText editIpAddress,
            EditText editPrefix,
            Spinner spinnerMode,
            TextView textVersion) {
        this.rootView = rootView;
        this.buttonSave = buttonSave;
        this.editDns1 = editDns1;
        this.editDns2 = editDns2;
        this.editGateway = editGateway;
        this.editIpAddress = editIpAddress;
        this.editPrefix = editPrefix;
        this.spinnerMode = spinnerMode;
        this.textVersion = textVersion;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the layout's own root comes back detached, so
        // the caller must attach it, for example through setContentView.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        // The cast needs the layout's root to be a ConstraintLayout, otherwise it throws
        // ClassCastException. An id missing from the layout gives null, which is stored unchecked.
        return new ActivityMainBinding((ConstraintLayout) root,
                root.findViewById(R.id.buttonSave),
                root.findViewById(R.id.editDns1),
                root.findViewById(R.id.editDns2),
                root.findViewById(R.id.editGateway),
                root.findViewById(R.id.editIpAddress),
                root.findViewById(R.id.editPrefix),
                root.findViewById(R.id.spinnerMode),
                root.findViewById(R.id.textVersion));
    }

}
