package com.valsato.beds.service.crmclient.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * Optional alive endpoint information, telling you, whether the service is available and if it is flagged as "can be shutdown for maintenance"
 */
public class ModelAliveResponse {
	/**
	 * Kept as a String, not a boolean, so compare against the text "true" or "false". A missing
	 * key leaves it null.
	 */
	@SerializedName("alive")
	private String alive = null;

	/**
	 * UTC date-time text, not parsed here. It stays null when the response carries no schedule.
	 */
	@SerializedName("scheduled")
	private String scheduled = null;

	/**
	 * Fluent setter that returns this, so calls can be chained.
	 */
	public ModelAliveResponse alive(String alive) {
		this.alive = alive;
		return this;
	}

	/**
	 * Return 'true', once the service is available, returns 'false' if service
	 * is currently not available.
	 * 
	 * @return alive
	 **/
	@ApiModelProperty("Return 'true', once the service is available, returns 'false' if service is currently not available. ")
	public String getAlive() {
		return alive;
	}

	public void setAlive(String alive) {
		this.alive = alive;
	}

	public ModelAliveResponse scheduled(String scheduled) {
		this.scheduled = scheduled;
		return this;
	}

	/**
	 * Optional value, displaying UTC dateTime, when service will be available
	 * again
	 * 
	 * @return scheduled
	 **/
	@ApiModelProperty("Optional value, displaying UTC dateTime, when service will be available again")
	public String getScheduled() {
		return scheduled;
	}

	public void setScheduled(String scheduled) {
		this.scheduled = scheduled;
	}

}
