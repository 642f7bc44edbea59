package com.dordavo.octane;

/** Status of one GPI port. */
public class GpiStatus {
}
