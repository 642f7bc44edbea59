/*
 * Lists seven kinds of measurement, such as volume, mass, count and amount.
 */
package com.garrobex.mobilegrid.barcode

enum class Dimension {
    VOLUME,
    CAPACITY,
    AREA,
    DISTANCE,
    MASS,
    COUNT,
    AMOUNT
}
