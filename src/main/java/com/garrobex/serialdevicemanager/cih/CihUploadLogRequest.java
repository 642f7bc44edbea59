// The device manager's log upload request. Its error listener (CihUploadLogRequest$2) reports to
// the inherited listener; nothing in the tree builds one, so it holds no more than that.
package com.garrobex.serialdevicemanager.cih;

/**
 * Adds nothing; all behaviour is CihBasicRequest's.
 */
public class CihUploadLogRequest extends CihBasicRequest {
}
