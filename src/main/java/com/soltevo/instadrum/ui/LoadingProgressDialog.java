/*
 * A dialog fragment whose only content is a spinner, and a touch outside it does not close it.
 * isDialogShowing needs the dialog to exist and be visible, and dismissDialog dismisses it even
 * after state has been saved.
 */
package com.soltevo.instadrum.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 页面加载中的进度框
 */
public class LoadingProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
