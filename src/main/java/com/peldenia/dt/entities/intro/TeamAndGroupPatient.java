/*
 * Holds one patient entry for a team or group as Serializable Strings, and builds it from a
 * PatientEntity through parse. parse copies eight fields across one to one, then derives the two
 * sort fields pinYin and firstChar from the patient's name via PinyinUtil. The remaining members
 * are plain getters and setters.
 */
package com.peldenia.dt.entities.intro;

import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.dt.utils.PinyinUtil;

import java.io.Serializable;

public class TeamAndGroupPatient implements Serializable {

 	   	  	
	    private String rid;
	 	   	  	
	    private String agentid;
	 	   	  	
	    private String name;
	 	   	  	
	    private String sex;
	 	   	  	
	    private String age;
	 	   	  	
	    private String photo;
	 	   	  	
	    private String remark;

	    private String time;
	 	   	  	
	    private String pinYin;
	      private String firstChar;
		
		/**
		 * Builds a new entry from patientEntity. The name is uppercased before it is passed to
		 * getPingYin, and the result decides the sort fields. Example: a result of "ab" gives
		 * firstChar "A" and pinYin "AB", and a result of "b" gives firstChar "B" and pinYin "BB".
		 */
		public static	TeamAndGroupPatient parse(PatientEntity patientEntity){
			TeamAndGroupPatient teamAndGroupPatient = new TeamAndGroupPatient();
			teamAndGroupPatient.setRid(patientEntity.getrId());
			teamAndGroupPatient.setAgentid(patientEntity.getAgentId());
			teamAndGroupPatient.setName(patientEntity.getName());
			teamAndGroupPatient.setSex(patientEntity.getSex());
			teamAndGroupPatient.setAge(patientEntity.getAge());
			teamAndGroupPatient.setPhoto(patientEntity.getPhoto());
			teamAndGroupPatient.setRemark(patientEntity.getRemark());
			teamAndGroupPatient.setTime(patientEntity.getTime());
			String pinYin = PinyinUtil.getInstance().getPingYin(patientEntity.getName().toUpperCase());

			// An empty result falls back to firstChar "#" and pinYin "~~". Under natural String
			// order '~' ranks after every uppercase letter, so such entries compare after lettered
			// ones.
			if (pinYin.length() == 0) {
				teamAndGroupPatient.setFirstChar("#");
				teamAndGroupPatient.setPinYin("~~");
			} else {
				teamAndGroupPatient.setFirstChar(String.valueOf(pinYin.charAt(0)).toUpperCase());
				// A one-character result is doubled, so every pinYin that parse produces has at
				// least two characters.
				if(pinYin.length()==1) {
					teamAndGroupPatient.setPinYin(pinYin.toUpperCase()+pinYin.toUpperCase());
				}else{
					teamAndGroupPatient.setPinYin(pinYin.toUpperCase());
				}
			}
			return teamAndGroupPatient;

		}
		public String getRid() {
			return rid;
		}

		public void setRid(String rid) {
			this.rid = rid;
		}

		public String getAgentid() {
			return agentid;
		}

		public void setAgentid(String agentid) {
			this.agentid = agentid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getPinYin() {
			return pinYin;
		}

		public void setPinYin(String pinYin) {
			this.pinYin = pinYin;
		}

		public String getFirstChar() {
			return firstChar;
		}

		public void setFirstChar(String firstChar) {
			this.firstChar = firstChar;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
}
