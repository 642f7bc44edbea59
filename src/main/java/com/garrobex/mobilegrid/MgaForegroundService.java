// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.util.ArrayList;

public class MgaForegroundService extends Service {
	public static int mBuildInReader;

	public iSdmHandler sdmHandler;
	public SDM_Service sdm;
	public SearchableList<SioDevice> mKnownDevices;
	public SearchableList<SioDevice> mActiveDevices;
	public SearchableList<SioDevice> mConnectedDevices;
	public SearchableList<SioDevice> reconnectList;
	public ArrayList<String> mLastConnectedAdressesOnCurSession;
	public ScannerCommonParams mCommonScanParams;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("scaffold");
	}
}
