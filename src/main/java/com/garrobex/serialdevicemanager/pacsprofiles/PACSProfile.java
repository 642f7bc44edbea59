// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.pacsprofiles;

import java.util.ArrayList;

public class PACSProfile {
    public ArrayList<BaseFormat> getFormats() {
        throw new UnsupportedOperationException("scaffold");
    }
}
