/*
 * Holds one contact's phone, name, email, work and address details, plus an int priority. Every
 * string except phoneNumber and emailAddress starts empty, so only those two read null before
 * their setters run. priority starts at 0.
 */
package app.model2;

public class ContactDetail {

    /**
     * 号码。
     */
    public String phoneNumber;

    /**
     * 昵称。
     */
    public String nickname = "";

    /**
     * 邮箱地址。
     */
    public String emailAddress;

    /**
     * 部门。
     */
    public String department = "";

    /**
     * 职位。
     */
    public String jobTitle = "";

    /**
     * 地址。
     */
    public String address = "";

    /**
     * 个人网址。
     */
    public String website = "";

    /**
     * 备注。
     */
    public String note = "";

    /**
     * 联系人优先级。
     */
    public int priority;

    public String getDepartment() {
        return department;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPriority() {
        return priority;
    }

    public String getNote() {
        return note;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * A null passed here replaces the empty default, so readers can no longer count on a non-null
     * nickname.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Stored exactly as given; nothing here checks the number's format.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Any int is accepted; nothing here limits the range.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}
