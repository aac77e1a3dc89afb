/*
 * Builds and shows an AlertDialog whose body is a single EditText, and reports the pressed button
 * together with the field's current text. The constructor creates the EditText and places it in
 * the builder. Chainable setters fill in the message, preset text, buttons and listener, and
 * show() applies cancelability from the type and displays the dialog. Each button handler stores
 * its choice, reads the text at click time, calls the listener if set, then dismisses.
 */
package com.torveren.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class CommAlertDialogText {

    AlertDialog.Builder alert_;
    AlertDialog alertDlg_;
    CommAlertDialogTextSelectedListener onSelectedEvent_;
    CommAlertDialogDefine.ECommAlertType aType_;
    CommAlertDialogDefine.ECommAlertSelected selected_;
    /**
     * Created in the constructor, so setText works before or after show(), and the handlers read
     * whatever the field holds when a button is clicked.
     */
    EditText aEditText_;

    public CommAlertDialogText(Context context)
    {
        aType_ = CommAlertDialogDefine.ECommAlertType.ecatOK;
        selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
        alert_ = new AlertDialog.Builder(context);
        onSelectedEvent_ = null;
        aEditText_ = new EditText(context);
        // Puts the field into the dialog body so it appears along with the message and buttons.
        alert_.setView(aEditText_);
    }
    public CommAlertDialogText(Context context, CommAlertDialogDefine.ECommAlertType aType) {
        aType_ = aType;
        selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
        alert_ = new AlertDialog.Builder(context);
        onSelectedEvent_ = null;
        aEditText_ = new EditText(context);
        alert_.setView(aEditText_);
    }
    public CommAlertDialogText setMessage(String message)
    {
        alert_.setMessage(message);
        return this;
    }
    public CommAlertDialogText setText(String text)
    {
        aEditText_.setText(text);
        return this;
    }

    public CommAlertDialogText setOnSelectedListener(CommAlertDialogTextSelectedListener event)
    {
        onSelectedEvent_ = event;
        return this;
    }
    public CommAlertDialogText setPositiveButton(String text)
    {
        alert_.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasYES;
                // Text is passed for every button, not only the positive one, so a listener must
                // check the choice before using it; an untouched field gives the preset text or an
                // empty string.
                String text = aEditText_.getText().toString();
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_, text);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialogText setNegativeButton(String text)
    {
        alert_.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasNO;
                String text = aEditText_.getText().toString();
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_, text);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialogText setNeutralButton(String text)
    {
        alert_.setNeutralButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                selected_ = CommAlertDialogDefine.ECommAlertSelected.ecasCANCEL;
                String text = aEditText_.getText().toString();
                if (onSelectedEvent_ != null) onSelectedEvent_.OnButtonSelected(selected_, text);
                dialog.dismiss();
            }
        });
        return this;
    }
    public CommAlertDialogText show()
    {
        // Only ecatYESNO makes the dialog non-cancelable; a cancel by back key or outside touch
        // calls no listener and reports no text.
        alert_.setCancelable(aType_ != CommAlertDialogDefine.ECommAlertType.ecatYESNO);
        alertDlg_ = alert_.create();
        alertDlg_.show();
        return this;
    }
}
