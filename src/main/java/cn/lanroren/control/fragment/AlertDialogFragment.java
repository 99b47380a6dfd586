/*
 * newInstance puts the icon, the texts and the button flags in the arguments bundle, which
 * survives recreation, and sets cancelable on the fragment. The click listener is a plain field
 * set afterwards. onCreateDialog builds an AlertDialog from the bundle, adds only the flagged
 * buttons and routes their clicks to that listener.
 */
package cn.lanroren.control.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Alert with an icon, a title, a message and up to two buttons. The flags and texts live in the
 * arguments bundle; the click listener is set by DialogUtil.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Each method is called for its button only, and only if a listener is set.
     */
    public interface DialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Not part of the arguments, so a recreated fragment starts without it.
     */
    private DialogOnClickListener listener;

    public static AlertDialogFragment newInstance(int icon, String title, String message, boolean cancelable,
                                                  boolean positive, boolean negative, String positiveText, String negativeText) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("positive", positive);
        args.putBoolean("negative", negative);
        args.putString("positiveText", positiveText);
        args.putString("negativeText", negativeText);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setDialogOnClickListener(DialogOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the framework restores has lost its listener: it goes, and the screen shows
        // its own alert again where it needs one.
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // An icon of 0 means no icon for AlertDialog.Builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt("icon"))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        // Each button is added only if its flag is set. With both flags off, the alert has no
        // button and closes only through back or an outside touch, if it is cancelable.
        if (args.getBoolean("positive")) {
            builder.setPositiveButton(args.getString("positiveText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a listener the click just closes the alert.
                    if (listener != null)
                        listener.onPositiveClick();
                }
            });
        }
        if (args.getBoolean("negative")) {
            builder.setNegativeButton(args.getString("negativeText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onNegativeClick();
                }
            });
        }
        return builder.create();
    }
}
