/*
 * Shows a title-less dialog with confirm and cancel buttons as a DialogFragment. It reports which
 * button was pressed to a single listener and then dismisses itself. The listener is either the
 * host activity, when that activity implements the callback interface, or one passed to
 * setOnDialogButtonClickListener.
 */
package com.valtaren.valtaren.ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtaren.valtaren.R;

public class CustomAlertDialog extends DialogFragment implements View.OnClickListener {
    /** Tag used when showing the dialog fragment. */
    private static final String TAG = CustomAlertDialog.class.getSimpleName();

    public interface OnDialogButtonClickListener {

        void onCancel();

        void onConfirm();

    }

    private OnDialogButtonClickListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs when the fragment attaches, so an activity that implements the interface replaces
        // any listener set earlier.
        if (activity instanceof OnDialogButtonClickListener) {
            mListener = (OnDialogButtonClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both buttons share this fragment as their click handler, and onClick tells them apart by
        // id.
        View root = inflater.inflate(R.layout.dialog_alert, container, false);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.confirm).setOnClickListener(this);
        return root;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            switch(v.getId()) {
                case R.id.cancel:
                    mListener.onCancel();
                    break;

                case R.id.confirm:
                    mListener.onConfirm();
                    break;
            }
            // Closes the dialog after the callback for either button has run.
            dismiss();
        }
    }

    public static void show(Activity activity) {
        show(activity.getFragmentManager());
    }

    /**
     * Each call creates a new fragment under the simple class name tag; nothing here checks
     * whether one is already showing.
     */
    public static void show(FragmentManager fm) {
        new CustomAlertDialog().show(fm, TAG);
    }
}
