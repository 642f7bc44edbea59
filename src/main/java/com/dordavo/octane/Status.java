package com.dordavo.octane;

/// <summary>
/// Status information of the reader.
/// </summary>
public class Status {
	
	
	/**
	 * These groups are null until their setters are called.
	 */
	private AntennaStatusGroup antennaStatus;
	private GpiStatusGroup gpiStatus;
	private AntennaHubStatusGroup antennaHubStatus;
	

	
	private boolean alarmActive;
	
	/**
	 * Temperature is a short, so a value outside the short range cannot be stored.
	 */
	private short temperature;
	
	/// <summary>
	/// Status of the Tilt Sensor sensor
	/// </summary>
	public TiltSensorValue getTiltSensorValue() {
		return tiltSensorValue;
	}
	private TiltSensorValue tiltSensorValue;
	
	 /**
	  * There is no getter shown for hasFault, alarmActive or temperature, and they default to
	  * false, false and 0.
	  */
	 private boolean hasFault;


	 
	 
	 /// <summary>
	 /// Represents the status information for all antenna hubs attached to the reader.
	 /// </summary>
	 protected void setAntennaHubStatus(AntennaHubStatusGroup newSetting){
	   antennaHubStatus = newSetting;
	 }

	 
	 /// <summary>
	 /// Is set to true if any alarm is active.
	 /// </summary>
	 protected void setAlarmActive(boolean newSetting){
	   alarmActive = newSetting;
	 }
	 
	 protected void setTemperature(short aShort) {
	    this.temperature = aShort;
	 }
	 
	 protected void setTiltSensorValue(TiltSensorValue t) {
	    this.tiltSensorValue = t;
	 }

	/// <summary>
	/// Is set to true if there is any fault in the unit.
	/// </summary>
	protected void setHasFault(boolean newSetting){
	  hasFault = newSetting;
	}
	
	 /// <summary>
	 /// Represents the status information for all GPI ports on the reader.
	 /// </summary>
	 protected void setGpiStatus(GpiStatusGroup newSetting){
	   gpiStatus = newSetting;
	 }

	 /// <summary>
	 /// Represents the status information for all antennas on the reader.
	 /// </summary>
	 protected void setAntennaStatus(AntennaStatusGroup newSetting){
	   antennaStatus = newSetting;
	 }


}
