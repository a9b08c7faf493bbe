/*
 * Carries one directory entry as public fields, with getters and setters for every field except
 * telephone, which is read and written only as a public field. getAccount returns selranoNo, so
 * the account and that number are one value.
 */
package app.model2;

import java.io.Serializable;

public class ContactsTele implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pName ;
    public String businessGroup ;
    public String telephone ;
    public String selranoNo ;
    public String department ;
    public String email ;
    /**
     * Defaults to 1, so an entry built without setJobStatus reports 1 rather than 0.
     */
    public int jobStatus = 1 ;

    public String getDepartment() {
        return department;
    }

    public String getBusinessGroup() {
        return businessGroup;
    }

    public String getSelranoNo() {
        return selranoNo;
    }

    public String getEmail() {
        return email;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public String getPName() { return pName; }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setBusinessGroup(String businessGroup) {
        this.businessGroup = businessGroup;
    }

    public void setSelranoNo(String selranoNo) {
        this.selranoNo = selranoNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setPName(String pName) { this.pName = pName; }

    @Override
    public String toString() {
        // Leaves out department and email; fields that were never set print as null.
        return "{  ContactsTele [ pName : "+ pName+ ", businessGroup : "+businessGroup+", telephone : "+telephone+", selranoNo : "+selranoNo+", jobStatus : "+jobStatus+" ]"  ;
    }

	public String getAccount() {
		return selranoNo;
	}
}
