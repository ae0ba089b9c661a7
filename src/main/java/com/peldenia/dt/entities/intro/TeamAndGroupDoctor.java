/*
 * Holds one doctor entry for a team or group as Strings: rid, doctoruserid, name, photo, hospname,
 * deptname, title, two sort fields and iscurrentuser, each behind a plain getter and setter. It
 * implements Serializable, so it can go through Java serialization as long as every field stays
 * serializable.
 */
package com.peldenia.dt.entities.intro;

import java.io.Serializable;

public class TeamAndGroupDoctor implements Serializable {

        private String rid;
	 	   	  	
	    private String doctoruserid;
	 	   	  	
	    private String name;
	 	   	  		
	    private String photo;
	 	   	  	
	    private String hospname;
	 	   	  	
	    private String deptname;
	 	   	  	
	    private String title;

        /**
         * This class has no parse method, so pinYin and firstChar are set only by callers through
         * their setters. TeamAndGroupPatient.parse shows one layout for them: an uppercase key,
         * with '#' and '~~' for an empty result.
         */
        private String pinYin;
	      private String firstChar;

 	   	  	
	    /**
	     * Kept as a String, so any test for the current user is a text comparison done by the
	     * caller.
	     */
	    private String iscurrentuser;


		public String getRid() {
			return rid;
		}

		public void setRid(String rid) {
			this.rid = rid;
		}

		public String getDoctoruserid() {
			return doctoruserid;
		}

		public void setDoctoruserid(String doctoruserid) {
			this.doctoruserid = doctoruserid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getHospname() {
			return hospname;
		}

		public void setHospname(String hospname) {
			this.hospname = hospname;
		}

		public String getDeptname() {
			return deptname;
		}

		public void setDeptname(String deptname) {
			this.deptname = deptname;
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

		public String getIscurrentuser() {
			return iscurrentuser;
		}

		public void setIscurrentuser(String iscurrentuser) {
			this.iscurrentuser = iscurrentuser;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
}
