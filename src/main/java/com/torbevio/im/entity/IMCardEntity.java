/*
 * Holds the content of a card message, kept inside a message's JSON body. The fields are plain
 * values filled by the setters or by Gson. age and sex have getters only, so only code that fills
 * fields directly, such as Gson, sets them.
 */
package com.torbevio.im.entity;

import java.io.Serializable;

/**
 * 名片消息的内容，type 1为医生名片，2为患者名片
 */
public class IMCardEntity implements Serializable {

	private String id;
	private String rid;
	/**
	 * An int, so a card stored without a type reads 0.
	 */
	private int type;
	private String name;
	private String url;
	private String hospital;
	private String dept;
	private String title;
	private String age;
	private String sex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}
}
