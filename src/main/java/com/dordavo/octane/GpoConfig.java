package com.dordavo.octane;

/** Configuration of one GPO port. */
public class GpoConfig {
}
