/*
 * Holds one contact's name, email, phone and postal address parts (city, street, zip) as mutable
 * strings. Every field starts as an empty string, so a new card can be read and shown before any
 * setter runs. The setters do not reject null, so a caller can still store null.
 */
package app.model2;

public class ContactCard {

    public String name = "";

    public String email = "";

    public String phone = "";

    public String city = "";

    public String street = "";

    public String zip = "";

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
