package com.qualaria.playmusic.gui;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualaria.playmusic.R;

/**
 * A spinner dialog with a loading message that the user cannot cancel.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.gui_loading));
        setIndeterminate(true);
        setCancelable(false);
    }
}
