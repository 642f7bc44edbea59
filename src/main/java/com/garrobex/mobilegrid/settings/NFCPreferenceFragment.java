/*
 * NFC settings screen. It loads the NFC preferences and checks once whether a companion package is
 * installed. A NameNotFoundException from that lookup opens a dialog offering to search the store
 * for it. Choosing Yes sends an ACTION_VIEW intent with a market search URI, and a toast is shown
 * if nothing can handle it.
 */
package com.garrobex.mobilegrid.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.R;

public class NFCPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_nfc);
        try {
            ApplicationInfo appinfo= null;
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // so reaching the next line means it is present. Flags 0 request no extra data.
            appinfo = getActivity().getPackageManager().getApplicationInfo("com.garrobex.nfcgears",0);
            MobileGrid.gLogger.putt("NFCG installed: %s\n", appinfo.name);
        } catch (PackageManager.NameNotFoundException e) {
            askInstallNfc();
        }
    }

    /**
     * No only closes the dialog and nothing is remembered, so the question returns each time this
     * screen is created while the package is still missing.
     */
    private void askInstallNfc() {
        LayoutInflater li = (LayoutInflater)getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.check_nfc, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(view);
        builder.setTitle("Install NFC Gears application?");
        builder.setMessage("This application can use the NFC reader in this device. Would you like to install NFC Gears?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A market-scheme search filtered by package name, opened by whichever installed
                // app handles that scheme.
                Uri uri = Uri.parse("market://search?q=pname:com.garrobex.nfcgears");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when nothing on the device
                // handles this URI; the user is then told the store is unavailable.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "GPlay Market not supported for this device.", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // user clicked NO button
            }
        });
        builder.show();
    }
}
