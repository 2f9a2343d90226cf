/*
 * Holds one delivery address: the receiver, the phone number, the province/city/area/street parts
 * and two flags kept as strings. It is Serializable, so it can be put into an Intent extra.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class AddressList implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Has a getter and no setter, so edits through the setters keep the same addressId.
	 */
	private int addressId;
	private String receiver;
	private String telephone;
	private String province;
	private String city;
	private String area;
	private String street;
	private String addressType;
	/**
	 * Kept as text and compared by callers, not parsed here.
	 */
	private String isDefault;

	public int getAddressId() {
		return addressId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
