package com.dordavo.octane;

/// <summary>
/// Port configuration object that provides control of per port antenna services within Octane.
/// 
/// Instances of this object are contained by an <see cref="AntennaConfigGroup"/>.
/// </summary>
public class AntennaConfig {

    /// <summary>
    /// Instructs the associated port to transmit.
    /// </summary>
    public Boolean getTransmitOn() {
        return transmitOn;
    }
    private Boolean transmitOn;

    /// <summary>
    /// Instructs the associated port to receive.
    /// </summary>
    public Boolean getReceiveOn() {
        return receiveOn;
    }
    private Boolean receiveOn;

    /// <summary>
    /// The antenna port represented in the configuration.
    /// </summary>
    public short getPort() {
        return port;
    }
    private short port;

    /// <summary>
    /// The forward/transmit power set for the port.
    /// </summary>
    public double getForwardPower() {
        return forwardPower;
    }
    private double forwardPower;

    /// <summary>
    /// The reverse/receive power set for the port.
    /// </summary>
    public double getReversePower() {
        return reversePower;
    }
    private double reversePower;

    /// <summary>
    /// Does the antenna port have RF enabled on it.
    /// </summary>
    /// <remarks>
    /// The port is enabled by default.
    /// </remarks>
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    private String description;
    private boolean enabled;

    /**
     * The port number is narrowed with shortValue, so a value outside the short range wraps. A new
     * port starts enabled, transmitting and receiving, with both powers at 0.
     */
    public AntennaConfig(Number antenna) {
        port = antenna.shortValue();
        description = "Antenna Port " + port;
        enabled = true;
        transmitOn = receiveOn = true;
    }
    ///<summary>
    ///Instructs the associated port to transmit
    ///</summary>
    ///<remarks>
    ///Property will reset the forward power on the port.
    ///</remarks>
    public void setTransmitOn(Boolean transmitOn) {
        // Setting the flag always zeroes the forward power, whatever the new value. Set any power
        // after this call, not before.
        this.transmitOn = transmitOn;
        forwardPower = 0;
    }

    ///<summary>
    ///Instructs the associated port to receive
    ///</summary>
    ///<remarks>
    ///Property will reset the reverse power on the port.
    ///</remarks>
    public void setReceiveOn(Boolean receiveOn) {
        // Setting the flag always zeroes the reverse power, whatever the new value. Set any power
        // after this call, not before.
        this.receiveOn = receiveOn;
        reversePower = 0;
    }




}
