/*
 * Callback receiving the chosen button and the dialog's entered text.
 */
package com.torveren.Common;

public interface CommAlertDialogTextSelectedListener {
    void OnButtonSelected(CommAlertDialogDefine.ECommAlertSelected selected, String text);
}
