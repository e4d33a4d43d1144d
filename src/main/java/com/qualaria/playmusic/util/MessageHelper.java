package com.qualaria.playmusic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user: toasts, and one plain dialog.
 */
public class MessageHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showLongMessage(Context context, int resId) {
        showLongToast(context, resId);
    }

    public static void showErrorMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        showErrorMessage(context, text);
    }

    public static void showError(Context context, int resId) {
        showLongToast(context, resId);
    }

    /**
     * Shows ok for a saved row id, fail for -1.
     */
    public static void showResult(Context context, long id, String ok, String fail) {
        if (id != -1) {
            showToast(context, ok);
        } else {
            showError(context, fail);
        }
    }

    /**
     * A dialog with a title, a message and an OK button. The id is the caller's number for the
     * dialog (a result count or a dialog id); it is not shown.
     */
    public static void showDialog(Context context, int id, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
