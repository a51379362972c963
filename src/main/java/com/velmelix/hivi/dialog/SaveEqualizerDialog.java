/*
 * Asks for a name in an AlertDialog built from a custom layout and hands it to a SaveNameListener.
 * setDefaultName must be called before the dialog is created, because onCreateDialog copies the
 * name into the input's hint. On confirm, an empty input falls back to that hint; if the hint is
 * empty as well, the listener gets onCancel instead.
 */
package com.velmelix.hivi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelix.hivi.R;

public class SaveEqualizerDialog extends DialogFragment implements View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText nameInput;
    private SaveNameListener listener;
    /**
     * Empty by default, which makes a blank confirm report onCancel rather than save.
     */
    private String defaultName = "";

    public void setListener(SaveNameListener saveNameListener) {
        this.listener = saveNameListener;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel reports nothing to the listener and only dismisses.
            case R.id.cancel:
                break;
            case R.id.confirm:
                // Example: with default name "EQ1", typed text "Rock" saves "Rock", while an empty
                // field saves "EQ1".
                if (!nameInput.getText().toString().equals("")) {
                    if (listener != null) {
                        listener.onSave(nameInput.getText().toString());
                        break;
                    }
                } else if (nameInput.getHint().equals("")) {
                    listener.onCancel();
                    // Returns without dismissing, so the dialog stays open after onCancel.
                    return;
                } else if (listener != null) {
                    listener.onSave(nameInput.getHint().toString());
                    break;
                }
                break;
            default:
                return;
        }
        getDialog().dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity()
                .getLayoutInflater();

        View view = inflater.inflate(R.layout.custom_eq_save_dg_layout, null);
        cancelButton = view.findViewById(R.id.cancel);
        confirmButton = view.findViewById(R.id.confirm);
        nameInput = view.findViewById(R.id.ed_name);
        nameInput.setHint(defaultName);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the window behind the custom layout transparent before the base class supplies the
        // view.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface SaveNameListener {
        void onCancel();

        void onSave(String str);
    }
}
