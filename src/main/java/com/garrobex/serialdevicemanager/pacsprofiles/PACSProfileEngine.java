// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.pacsprofiles;

import android.content.Context;

public class PACSProfileEngine {
    public PACSProfile m_profile;

    public static PACSProfileEngine getInstance(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void loadProfile() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void saveProfile() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void addFormat(BaseFormat format) {
        throw new UnsupportedOperationException("scaffold");
    }
}
