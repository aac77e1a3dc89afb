/*
 * Enumerates dialog button layouts and the button choice reported to listeners.
 */
package com.torveren.Common;

public class CommAlertDialogDefine {
    public  enum ECommAlertType {
        ecatOK,
        ecatYESNO,
        ecatYESNOCANCEL
    }
    public  enum ECommAlertSelected {
        ecasYES,
        ecasNO,
        ecasCANCEL
    }
}
