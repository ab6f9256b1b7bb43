/*
 * Models a user's profile as stored under User/<phone>. getHashMap turns the fields into a map for
 * writing. The no-argument constructor and the setters let the database build a User back from a
 * snapshot, and isNotNull tells a full profile from a partial record.
 */
package shady.samir.jesusfamily.Model;

import java.util.Date;
import java.util.HashMap;

public class User {
    private String name;
    private String email;
    private String phone;
    private String profile;
    private String about;
    private String status;
    private int age;
    private Date BOD;

    /**
     * The keys match the field names, so a map written here reads back into the same fields. age
     * goes in boxed as an Integer, and null fields are put in as null values.
     */
    public HashMap<String, Object> getHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", name);
        hashMap.put("email", email);
        hashMap.put("phone", phone);
        hashMap.put("profile", profile);
        hashMap.put("about", about);
        hashMap.put("status", status);
        hashMap.put("age", age);
        hashMap.put("BOD", BOD);
        return hashMap;
    }

    /**
     * Takes every field at once; the tests build a complete record this way before writing its
     * map.
     */
    public User(String name, String email, String phone, String profile, String about, String status, int age, Date BOD) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.profile = profile;
        this.about = about;
        this.status = status;
        this.age = age;
        this.BOD = BOD;
    }

    /**
     * Needed by snapshot.getValue(User.class), which creates the object before setting its fields.
     */
    public User() {
    }

    /**
     * A full profile has a name, an e-mail, a phone and a picture. The record that only holds a
     * status, written by the screens before the profile exists, is not one.
     */
    public boolean isNotNull() {
        // Age, about, status and BOD are not checked, so a record with those missing still counts
        // as full.
        return name != null && email != null && phone != null && profile != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Date getBOD() {
        return BOD;
    }

    public void setBOD(Date BOD) {
        this.BOD = BOD;
    }
}
