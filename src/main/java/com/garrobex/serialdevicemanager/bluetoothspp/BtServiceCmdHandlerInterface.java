// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.bluetoothspp;

import android.os.Message;

public interface BtServiceCmdHandlerInterface {
    void BtCmdProcData(Message msg);
}
