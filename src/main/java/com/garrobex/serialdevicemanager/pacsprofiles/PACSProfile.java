package com.garrobex.serialdevicemanager.pacsprofiles;

import java.util.ArrayList;

/** The card formats the reader decodes badge numbers with. */
public class PACSProfile {
    final ArrayList<BaseFormat> formats = new ArrayList<BaseFormat>();

    public ArrayList<BaseFormat> getFormats() {
        return formats;
    }
}
