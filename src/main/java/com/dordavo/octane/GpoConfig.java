// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Configuration of one GPO port. */
public class GpoConfig {
}
