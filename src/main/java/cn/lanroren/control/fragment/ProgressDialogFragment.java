/*
 * Builds a non-cancelable progress dialog whose optional spinner drawable and message travel in
 * the fragment arguments, so it must be created with newInstance and onCreateDialog reads them
 * back.
 */
package cn.lanroren.control.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.lanroren.control.R;

public class ProgressDialogFragment  extends DialogFragment {
    int drawableRes;
    String message;


    static public ProgressDialogFragment newInstance( int _drawableRes, String _message) {
        ProgressDialogFragment pdf = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("indeterminateDrawable", _drawableRes);
        args.putString("message", _message);
        pdf.setArguments(args);
        pdf.setCancelable(false);
        return pdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // getInt returns 0 when the key is absent, and 0 is treated below as no custom drawable,
        // which keeps the style's default spinner.
        drawableRes = getArguments().getInt("indeterminateDrawable");
        message = getArguments().getString("message");
        ProgressDialog pd = new ProgressDialog(getActivity(),R.style.CustomProgressDialog);
        if (drawableRes > 0)
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(drawableRes)); //自定义动画
        if(message != null)
            pd.setMessage(message);

        pd.setCancelable(false);
        // Any key event, including Back and both its down and up events, dismisses the fragment
        // and is consumed; since the dialog is not cancelable, this is how a key closes it.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface pDialog, int keyCode, KeyEvent event) {
                ProgressDialogFragment.this.dismiss();
                return true;
            }
        });

        return  pd;
    }
}
