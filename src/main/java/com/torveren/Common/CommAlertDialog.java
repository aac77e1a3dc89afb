/*
 * Wraps an AlertDialog.Builder to show a message dialog with up to three buttons and report which
 * one was pressed. Setter methods return this so calls can be chained, each storing into the
 * builder or the listener field. show() then sets cancelability from the dialog type, builds the
 * dialog and displays it. Every button handler records its choice in selected_, passes it to the
 * listener if one is set, and dismisses the dialog.
 */
package com.torveren.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommAlertDialog {

    /**
     * Collects the message and buttons; only settings made before show() reach the dialog it
     * creates.
     */
    AlertDialog.Builder alert_;
    AlertDialog alertDlg_;
    CommAlertDialogSelectedListener onSelectedEvent_;
    CommAlertDialogDefine.ECommAlertType aType_;
    CommAlertDialogDefine.ECommAlertSelected selected_;

    public CommAlertDialog(Context context)
    {
        aType_ = CommAlertDialogDefine.ECommAlertType.ecatOK;
        // Stays CANCEL until a button is clicked; the neutral button also reports CANCEL.
        selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
        alert_ = new AlertDialog.Builder(context);
        onSelectedEvent_ = null;
    }
    public CommAlertDialog(Context context, CommAlertDialogDefine.ECommAlertType aType) {
        aType_ = aType;
        selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
        alert_ = new AlertDialog.Builder(context);
        onSelectedEvent_ = null;
    }
    public CommAlertDialog setMessage(String message)
    {
        alert_.setMessage(message);
        return this;
    }
    public CommAlertDialog setOnSelectedListener(CommAlertDialogSelectedListener event)
    {
        // Read at click time, so a listener set after show() still receives the choice; with null,
        // clicks only dismiss.
        onSelectedEvent_ = event;
        return this;
    }
    public CommAlertDialog setPositiveButton(String text)
    {
        alert_.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasYES;
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialog setNegativeButton(String text)
    {
        alert_.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasNO;
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialog setNeutralButton(String text)
    {
        alert_.setNeutralButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialog show()
    {
        // Only ecatYESNO blocks dismissal by back key or outside touch; no cancel listener is set,
        // so a cancel reports nothing to the listener.
        alert_.setCancelable(aType_ != CommAlertDialogDefine.ECommAlertType.ecatYESNO);
        alertDlg_ = alert_.create();
        alertDlg_.show();
        return this;
    }
}
