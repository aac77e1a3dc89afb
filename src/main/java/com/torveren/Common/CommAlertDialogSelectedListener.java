/*
 * Callback receiving the button choice from a CommAlertDialog click.
 */
package com.torveren.Common;

public interface CommAlertDialogSelectedListener {
    void OnButtonSelected(CommAlertDialogDefine.ECommAlertSelected selected);
}
