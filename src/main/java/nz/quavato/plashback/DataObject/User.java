/*
 * Holds address form values as plain string fields with accessors: the seven address fields have
 * getters and setters, street_name, road, subrub and country have setters only, and message has a
 * getter only.
 */
package nz.quavato.plashback.DataObject;

/**
 * An address form's values on their way to the backend, and the backend's reply message, which
 * Gson fills from {"message": ...}.
 */
public class User {
    /**
     * Every field starts as null, so a getter for a field that was never set returns null.
     */
    private String add_name, add_contact, add_pincode, add_locality, add_addrss, add_city, supply_no;
    private String street_name, road, subrub, country;
    /**
     * There is no setter and no constructor, so message gets a value only by reflective filling
     * such as Gson's; otherwise getMessage returns null.
     */
    private String message;

    public String getAdd_name() {
        return add_name;
    }

    public void setAdd_name(String add_name) {
        this.add_name = add_name;
    }

    public String getAdd_contact() {
        return add_contact;
    }

    public void setAdd_contact(String add_contact) {
        this.add_contact = add_contact;
    }

    public String getAdd_pincode() {
        return add_pincode;
    }

    public void setAdd_pincode(String add_pincode) {
        this.add_pincode = add_pincode;
    }

    public String getAdd_locality() {
        return add_locality;
    }

    public void setAdd_locality(String add_locality) {
        this.add_locality = add_locality;
    }

    public String getAdd_addrss() {
        return add_addrss;
    }

    public void setAdd_addrss(String add_addrss) {
        this.add_addrss = add_addrss;
    }

    public String getAdd_city() {
        return add_city;
    }

    public void setAdd_city(String add_city) {
        this.add_city = add_city;
    }

    public String getSupply_no() {
        return supply_no;
    }

    public void setSupply_no(String supply_no) {
        this.supply_no = supply_no;
    }

    /**
     * Nothing in this class reads these four values back, so they leave the object only through
     * something that reads the fields directly, such as a serializer.
     */
    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setSubrub(String subrub) {
        this.subrub = subrub;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMessage() {
        return message;
    }
}
