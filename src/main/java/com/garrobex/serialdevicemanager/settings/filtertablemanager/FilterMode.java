package com.garrobex.serialdevicemanager.settings.filtertablemanager;

public enum FilterMode {
    IGNORE,
    IGNORE_START_WITH,
    ALLOW,
    ALLOW_START_WITH
}
