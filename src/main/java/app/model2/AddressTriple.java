package app.model2;

/**
 * Province, city and district names. All three start as null and have no checks.
 */
public class AddressTriple {

    public String province;

    public String city;



    public String district;



    public String getCity() {
        return city;
    }



    public String getDistrict() {
        return district;
    }



    public String getProvince() {
        return province;
    }



    public void setCity(String city) {
        this.city = city;
    }



    public void setDistrict(String district) {
        this.district = district;
    }



    public void setProvince(String province) {
        this.province = province;
    }

    public void setCode(int code){}

    /*
     * A friend-group row as GroupInfoDao keeps it: the group name is province, its id city and the
     * member's jid district.
     */
    public String getGroupName() {
        return province;
    }

    public String getGroupId() {
        return city;
    }

    public String getUserId() {
        return district;
    }
}
