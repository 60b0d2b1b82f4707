/*
 * Shows the app's alert dialogs. Every public overload fills in defaults and passes them to the
 * private show method, which builds one platform AlertDialog and displays it at once. The defaults
 * are no icon (-1), no title, the OK label for the positive button, and cancel by back key or
 * outside tap. Only the showConfirmDialog overloads pass a negative label, so only they can
 * produce two buttons. Nothing is kept between calls, and the context must be one that can show a
 * dialog window, such as an Activity.
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The app's alert dialogs. An icon of -1 means none; with two buttons the first label and the
 * first listener are the left (negative) button. A button without a listener just closes; a blank
 * label shows the platform's OK or Cancel.
 */
public class DialogHelper {
    /**
     * Positive label used by the overloads that take no button text.
     */
    private static final String OK = "确定";

    /**
     * One button with the default label and no title or icon; back or an outside tap also closes
     * it.
     */
    public static void showMessage(Context context, String message) {
        showMessage(context, message, OK);
    }

    public static void showMessage(Context context, String message, String button) {
        // A null positive listener makes the button only close the dialog.
        show(context, -1, null, message, null, button, null, null, true, true);
    }

    /**
     * The icon is a drawable resource id; -1 means none.
     */
    public static void showMessage(Context context, int icon, String message) {
        show(context, icon, null, message, null, OK, null, null, true, true);
    }

    public static void showMessageWithAction(Context context, String message, String button,
                                                    DialogInterface.OnClickListener listener) {
        showMessageWithAction(context, -1, message, button, listener);
    }

    public static void showMessageWithAction(Context context, int icon, String message, String button,
                                                    DialogInterface.OnClickListener listener) {
        // The listener is attached to the positive button, the only one these overloads create.
        show(context, icon, null, message, null, button, null, listener, true, true);
    }

    public static void showTitledMessage(Context context, String title, String message, String button) {
        showTitledMessage(context, -1, title, message, button);
    }

    public static void showTitledMessage(Context context, int icon, String title, String message,
                                                String button) {
        showTitledMessage(context, icon, title, message, button, null);
    }

    public static void showTitledMessage(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener) {
        // Supplies the default label so that only the listener differs from the four-argument
        // form.
        showTitledMessage(context, -1, title, message, OK, listener);
    }

    public static void showTitledMessage(Context context, String title, String message, String button,
                                                DialogInterface.OnClickListener listener) {
        showTitledMessage(context, -1, title, message, button, listener);
    }

    public static void showTitledMessage(Context context, int icon, String title, String message,
                                                String button, DialogInterface.OnClickListener listener) {
        // Fills in true for both cancel flags, so back and outside taps close the dialog without
        // calling the listener.
        showTitledMessage(context, icon, title, message, button, true, true, listener);
    }

    /**
     * The only public path that can turn off back-key or outside-tap closing.
     */
    public static void showTitledMessage(Context context, int icon, String title, String message,
                                                String button, boolean cancelable, boolean cancelOnTouchOutside,
                                                DialogInterface.OnClickListener listener) {
        // The null negative label means this dialog has a single button.
        show(context, icon, title, message, null, button, null, listener, cancelable, cancelOnTouchOutside);
    }

    /**
     * The negative label and listener come before the positive ones. A null negative label drops
     * that button, while an empty one shows the platform Cancel text.
     */
    public static void showConfirmDialog(Context context, String message, String negative, String positive,
                                                DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(context, -1, null, message, negative, positive, negativeListener, positiveListener);
    }

    public static void showConfirmDialog(Context context, int icon, String message, String negative,
                                                String positive, DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(context, icon, null, message, negative, positive, negativeListener, positiveListener);
    }

    public static void showConfirmDialog(Context context, String title, String message, String negative,
                                                String positive, DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        showConfirmDialog(context, -1, title, message, negative, positive, negativeListener, positiveListener);
    }

    public static void showConfirmDialog(Context context, int icon, String title, String message,
                                                String negative, String positive,
                                                DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        // The confirm overloads always keep both cancel flags true.
        show(context, icon, title, message, negative, positive, negativeListener, positiveListener, true, true);
    }

    private static void show(Context context, int icon, String title, String message,
                                    String negative, String positive,
                                    DialogInterface.OnClickListener negativeListener,
                                    DialogInterface.OnClickListener positiveListener,
                                    boolean cancelable, boolean cancelOnTouchOutside) {
        // Title and message are passed through even when null, because the title-less overloads
        // send null here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // Any value other than the -1 sentinel is taken as a drawable resource id.
        if (icon != -1) {
            builder.setIcon(icon);
        }
        // Null and empty differ here. For example, showConfirmDialog(ctx, "msg", "", "", null, l)
        // shows Cancel and OK, but a null negative gives one button.
        if (negative != null) {
            builder.setNegativeButton(TextUtils.isEmpty(negative) ? context.getText(android.R.string.cancel) : negative, negativeListener);
        }
        // The positive button is always added; a null or empty label falls back to the platform OK
        // text.
        builder.setPositiveButton(TextUtils.isEmpty(positive) ? context.getText(android.R.string.ok) : positive, positiveListener);
        AlertDialog dialog = builder.create();
        // Set on the built dialog because the builder has no such setter. On the platform Dialog,
        // passing true also turns cancelable back on, so cancelable=false only holds together with
        // cancelOnTouchOutside=false.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
