// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.protocol.type;

/** Tag access commands. */
public enum AccessCommand {
	Kill,
	Lock,
	Read,
	Write,
	BlockErase,
	BlockWrite
}
