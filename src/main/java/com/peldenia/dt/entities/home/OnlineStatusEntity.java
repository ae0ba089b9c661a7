/*
 * Holds five String values with no logic of its own; each is read and written only through its
 * plain getter and setter.
 */
package com.peldenia.dt.entities.home;

public class OnlineStatusEntity {

/**
 * The fields whose names start with is are typed String rather than boolean, so any check on them
 * is a text comparison.
 */
private  String isopenrlphone;

	private  String orderid;

	private  String isexistencerlphone;

	private  String ishide;

	private  String status;

	public String getIsopenrlphone() {
		return isopenrlphone;
	}
	public void setIsopenrlphone(String isopenrlphone) {
		this.isopenrlphone = isopenrlphone;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getIsexistencerlphone() {
		return isexistencerlphone;
	}
	public void setIsexistencerlphone(String isexistencerlphone) {
		this.isexistencerlphone = isexistencerlphone;
	}

	public String getIshide() {
		return ishide;
	}

	public void setIshide(String ishide) {
		this.ishide = ishide;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
