// The multipart body request a CihBasicRequest may carry (getMultipartRequest); nothing in the
// tree builds one.
package com.garrobex.serialdevicemanager.cih;

/**
 * An empty type that carries no data or behaviour of its own.
 */
public class CustomBodyMultipartRequest {
}
