/*
 * Wraps a caller-supplied view in a non-cancelable DialogFragment whose style and theme are passed
 * through the arguments. A caller creates it with newInstance, gives it a view with
 * setContentView, optionally registers cancel and dismiss listeners, then shows it; onCreateView
 * just returns the stored view.
 */
package cn.lanroren.control.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SampleDialogFragment extends DialogFragment {
    private View contentView;
    private DialogInterface.OnCancelListener onCancelListener = null;
    private DialogInterface.OnDismissListener onDismissListener = null;

    public static SampleDialogFragment newInstance(int style, int theme) {

        SampleDialogFragment fragment = new SampleDialogFragment();

        Bundle args = new Bundle();

        args.putInt("style", style);

        args.putInt("theme", theme);

        fragment.setArguments(args);

        return fragment;

    }



    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCancelable(false);

        // setStyle has to run here, before the dialog is built, for style and theme to take
        // effect; both come from newInstance, so creating the fragment another way leaves
        // getArguments null.
        setStyle(getArguments().getInt("style"),

                getArguments().getInt("theme"));

    }



    public void onCancel(DialogInterface dialog) {
        // The external listener runs before the base class handles the cancel; with none
        // registered it is skipped, and onDismiss below follows the same order.
        if(onCancelListener !=null){
            onCancelListener.onCancel(dialog);//调用外部类的onCancel（）
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(onDismissListener  != null){
            onDismissListener.onDismiss(dialog);//调用外部类的onDismiss()
        }
        super.onDismiss(dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // The view is held only in this field, not in the arguments, so setContentView must be
        // called on this instance before it is shown or the dialog gets no content.
        return contentView;

    }



    public View getContentView() {

        return contentView;

    }



    public void setContentView(View contentView) {

        this.contentView = contentView;

    }


    public DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
