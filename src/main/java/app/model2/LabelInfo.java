package app.model2;

/**
 * All three fields start null. The accessors neither trim values nor replace null with "".
 */
public class LabelInfo {
    public String name ;
    public String mail ;
    public String phone ;

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public  String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /*
     * A device record as DeviceRecordDao keeps it: the name is name, the model mail and the time phone.
     */
    public String getDeviceName() {
        return name;
    }

    public String getDeviceModel() {
        return mail;
    }

    public String getCreateTime() {
        return phone;
    }
}
