// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

/** A vendor custom parameter; the known ones are in org.weldalia.ltk.generated.custom.parameters. */
public class Custom {
}
