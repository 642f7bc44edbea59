// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.system.comm;

/** A serial port of the device. */
public class SerialPort {
}
