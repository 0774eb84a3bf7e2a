/*
 * Holds one backend row as read-only strings with no setters or constructor, so every field starts
 * as null and only reflective filling such as Gson's gives it a value. Each getter returns its
 * field unchanged, so a key missing from the JSON comes back as null. One class serves addresses,
 * vehicles and bookings, and a given row fills only the fields its JSON carries.
 */
package nz.quavato.plashback.DataObject;

/**
 * One row of a backend list: an address, a vehicle or a booking. Gson fills the fields by name
 * from the backend's JSON.
 */
public class Vehicle {
    /**
     * Ids, prices, capacities and status codes are all kept as strings, so a caller must parse
     * them before doing arithmetic or numeric comparison.
     */
    private String id, name, address, city, pincode;
    private String contact, displayname, max_capacity, cargo_box, wait_time;
    private String totalprice, image, journeydate_time, status, status_id;
    /**
     * Gson's default naming matches each JSON key to a field of the same spelling, for example
     * driver_ratng, large_linner_qty and large_liner_print_color. Renaming a field therefore drops
     * that value, which then stays null.
     */
    private String booking_id, driver_ratng, driver_id, rating_id, large_linner_qty;
    private String large_linner_contest, large_liner_print_color, large_linner_more_needed, mini_linner_qty, mini_linner_contest;
    private String other_stream;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getContact() {
        return contact;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getMax_capacity() {
        return max_capacity;
    }

    public String getCargo_box() {
        return cargo_box;
    }

    public String getWait_time() {
        return wait_time;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getImage() {
        return image;
    }

    public String getJourneydate_time() {
        return journeydate_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getDriver_ratng() {
        return driver_ratng;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getRating_id() {
        return rating_id;
    }

    public String getLarge_linner_qty() {
        return large_linner_qty;
    }

    public String getLarge_linner_contest() {
        return large_linner_contest;
    }

    public String getLarge_liner_print_color() {
        return large_liner_print_color;
    }

    public String getLarge_linner_more_needed() {
        return large_linner_more_needed;
    }

    public String getMini_linner_qty() {
        return mini_linner_qty;
    }

    public String getMini_linner_contest() {
        return mini_linner_contest;
    }

    public String getOther_stream() {
        return other_stream;
    }
}
