package org.weldalia.ltk.generated.parameters;

/** A vendor custom parameter; the known ones are in org.weldalia.ltk.generated.custom.parameters. */
public class Custom {
}
