package cn.lanroren.control.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.lanroren.control.R;

/**
 * Shows and removes the app's dialogs: the progress dialog, views in a dialog (showFragment at the
 * bottom, showDialog in the middle) and alerts. Views are often inflated with the activity's base
 * context, so the activity that hosts a dialog is the one found in the given context or else the
 * activity that was resumed last (see ActivityTracker).
 */
public class DialogUtil {
    private static final List<DialogFragment> shown = new ArrayList<>();
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void showProgressDialog(Context context, int drawableRes, String message) {
        show(context, ProgressDialogFragment.newInstance(drawableRes, message), "progress");
    }

    /** Shows the view at the bottom of the screen, full width (wheels and menus). */
    public static void showFragment(View view) {
        showView(view, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Shows the view in the middle of the screen. */
    public static void showDialog(View view) {
        showView(view, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showAlertDialog(Context context, int icon, String title, String message,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        showAlertDialog(context, icon, title, message, true, true, true, listener);
    }

    /** cancelable: back or an outside touch closes it; positive/negative: which buttons show. */
    public static void showAlertDialog(Context context, int icon, String title, String message, boolean cancelable,
                                       boolean positive, boolean negative, AlertDialogFragment.DialogOnClickListener listener) {
        showAlertDialog(context, icon, title, message, cancelable, positive, negative,
                context.getString(R.string.control_ok), context.getString(R.string.control_cancel), listener);
    }

    public static void showAlertDialog(Context context, int icon, String title, String message, boolean cancelable,
                                       boolean positive, boolean negative, String positiveText, String negativeText,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(icon, title, message, cancelable,
                positive, negative, positiveText, negativeText);
        fragment.setDialogOnClickListener(listener);
        show(context, fragment, "alert");
    }

    /** Removes every dialog shown here for the activity of the context (all of them if it has none). */
    public static void removeDialog(Context context) {
        Activity activity = unwrap(context);
        for (DialogFragment fragment : new ArrayList<>(shown)) {
            if (activity == null || fragment.getActivity() == null || fragment.getActivity() == activity)
                dismiss(fragment);
        }
    }

    /** Removes the dialog that holds the view (the shown view itself or one inside it). */
    public static void removeDialog(View view) {
        for (View v = view; v != null; ) {
            for (DialogFragment fragment : new ArrayList<>(shown)) {
                if (fragment instanceof SampleDialogFragment && ((SampleDialogFragment) fragment).getContentView() == v) {
                    dismiss(fragment);
                    return;
                }
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
    }

    private static void showView(View view, int gravity, int width) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        SampleDialogFragment fragment = SampleDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setContentView(view);
        if (show(view.getContext(), fragment, "view")) {
            Runnable layout = () -> {
                if (fragment.getDialog() == null)
                    return;
                Window window = fragment.getDialog().getWindow();
                window.setGravity(gravity);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            };
            if (fragment.getDialog() != null)
                layout.run();
            else
                view.post(layout); // runs once the dialog holding the view is attached
        }
    }

    private static boolean show(Context context, DialogFragment fragment, String tag) {
        Activity activity = activityOf(context);
        if (activity == null || activity.isFinishing())
            return false;
        FragmentManager manager = activity.getFragmentManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved())
            return false; // committing after onSaveInstanceState throws
        shown.removeIf(f -> f.getFragmentManager() == null); // closed by their own buttons
        fragment.show(manager, tag);
        shown.add(fragment);
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // already inside a transaction: the dialog shows when that one ends
        }
        return true;
    }

    private static void dismiss(DialogFragment fragment) {
        shown.remove(fragment);
        if (fragment.getFragmentManager() != null && !fragment.getFragmentManager().isDestroyed())
            fragment.dismissAllowingStateLoss();
    }

    private static Activity unwrap(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        Activity activity = unwrap(context);
        return activity != null ? activity : resumed.get();
    }

    /**
     * Declared in the manifest so that it starts with the application, before any activity: from
     * then on it follows which activity is resumed.
     */
    public static class ActivityTracker extends ContentProvider implements Application.ActivityLifecycleCallbacks {
        @Override
        public boolean onCreate() {
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
            return true;
        }

        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { resumed = new WeakReference<>(a); }
        public void onActivityPaused(Activity a) {
            if (resumed.get() == a)
                resumed = new WeakReference<>(null);
        }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }

        public void onActivityDestroyed(Activity a) {
            shown.removeIf(f -> f.getFragmentManager() == null || f.getActivity() == a);
            if (resumed.get() == a)
                resumed = new WeakReference<>(null);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
