package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ay;

// Realm model; accessor names are those declared by io.realm.ay.
public class UserProfile2 extends RealmObject implements ay {
    /**
     * Nullable Boolean; A() returns null until b(Boolean) is called, and unboxing it then throws
     * NullPointerException.
     */
    private Boolean active;
    private String country;
    private String website;
    private String zipCode;
    private String street;
    public String state;
    /**
     * No method here assigns userLevel.
     */
    private int userLevel;
    private RealmList<UserProfile> badges;
    private String firstName;
    private String lastName;
    private String nickname;
    private String email;
    private String phone;
    private String avatar;
    private String bio;
    private String title;
    /**
     * height and weight are nullable Floats; l() and m() return null until set.
     */
    private Float height;
    private Float weight;
    private String location;
    private boolean isVerified;
    private int age;
    private String timezone;
    private String language;
    private String locale;
    private String gender;
    private String dateOfBirth;
    private String city;
    private boolean isSubscribed;
    private Route settings;
    private Point2 preferences;
    private Boolean notificationsEnabled;

    /**
     * b(true) resolves to b(boolean), because an exact primitive match is chosen before boxing, so
     * it sets isSubscribed and leaves active null. Passing Boolean.TRUE would set active instead.
     */
    public UserProfile2() {
        // subscribed by default
        b(true);
    }

    /**
     * Upper-case A() to E() are distinct from a() to e(), since Java names are case-sensitive: A()
     * reads active while a() reads userLevel.
     */
    @Override
    public Boolean A() { return active; }

    @Override
    public String B() { return country; }

    @Override
    public String C() { return website; }

    @Override
    public String D() { return zipCode; }

    @Override
    public String E() { return street; }

    @Override
    public int a() { return userLevel; }

    /**
     * a(5) sets age through a(int), and a(5f) boxes to Float and sets height. a(true) sets
     * isVerified, while a(Boolean.TRUE) sets notificationsEnabled. A bare a(null) needs a cast,
     * since five reference overloads accept it.
     */
    @Override
    public void a(int age) { this.age = age; }

    @Override
    public void a(Route settings) { this.settings = settings; }

    @Override
    public void a(Point2 preferences) { this.preferences = preferences; }

    @Override
    public void a(Boolean notificationsEnabled) { this.notificationsEnabled = notificationsEnabled; }

    @Override
    public void a(Float height) { this.height = height; }

    @Override
    public void a(String firstName) { this.firstName = firstName; }

    @Override
    public void a(boolean isVerified) { this.isVerified = isVerified; }

    @Override
    public RealmList b() { return badges; }

    @Override
    public void b(Boolean active) { this.active = active; }

    @Override
    public void b(Float weight) { this.weight = weight; }

    @Override
    public void b(String lastName) { this.lastName = lastName; }

    @Override
    public void b(boolean isSubscribed) { this.isSubscribed = isSubscribed; }

    /**
     * Sets badges to null instead of emptying it, so b() returns null afterwards.
     */
    @Override
    public void c() { badges = null; }

    @Override
    public void c(String nickname) { this.nickname = nickname; }

    @Override
    public String d() { return firstName; }

    @Override
    public void d(String email) { this.email = email; }

    @Override
    public String e() { return lastName; }

    @Override
    public void e(String phone) { this.phone = phone; }

    @Override
    public String f() { return nickname; }

    @Override
    public void f(String avatar) { this.avatar = avatar; }

    @Override
    public String g() { return email; }

    @Override
    public void g(String bio) { this.bio = bio; }

    @Override
    public String h() { return phone; }

    @Override
    public void h(String title) { this.title = title; }

    @Override
    public String i() { return avatar; }

    @Override
    public void i(String location) { this.location = location; }

    @Override
    public String j() { return bio; }

    @Override
    public void j(String timezone) { this.timezone = timezone; }

    @Override
    public String k() { return title; }

    @Override
    public void k(String language) { this.language = language; }

    @Override
    public Float l() { return height; }

    @Override
    public void l(String locale) { this.locale = locale; }

    @Override
    public Float m() { return weight; }

    @Override
    public void m(String gender) { this.gender = gender; }

    @Override
    public String n() { return location; }

    @Override
    public void n(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    @Override
    public void o(String city) { this.city = city; }

    @Override
    public boolean o() { return isVerified; }

    @Override
    public int p() { return age; }

    @Override
    public void p(String country) { this.country = country; }

    @Override
    public String q() { return timezone; }

    @Override
    public void q(String website) { this.website = website; }

    @Override
    public String r() { return language; }

    @Override
    public void r(String zipCode) { this.zipCode = zipCode; }

    @Override
    public String s() { return locale; }

    @Override
    public void s(String street) { this.street = street; }

    @Override
    public String t() { return gender; }

    @Override
    public String u() { return dateOfBirth; }

    @Override
    public String v() { return city; }

    @Override
    public boolean w() { return isSubscribed; }

    @Override
    public Route x() { return settings; }

    @Override
    public Point2 y() { return preferences; }

    @Override
    public Boolean z() { return notificationsEnabled; }
}
