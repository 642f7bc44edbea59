package com.dordavo.octane;

/** Configuration of one GPI port. */
public class GpiConfig {
}
