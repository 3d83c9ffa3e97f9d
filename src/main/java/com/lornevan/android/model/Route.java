package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ah;

// Realm model; accessor names are those declared by io.realm.ah.
public class Route extends RealmObject implements ah {
    /**
     * No method in this class assigns routeNumber. There is no int overload, so a(3) widens to
     * float and stores 3.0 as rating, and b(3) likewise sets difficulty.
     */
    private int routeNumber;
    private String routeName;
    private RealmList<Point2> points;
    private boolean isPublic;
    private String owner;
    private String color;
    private float rating;
    private float difficulty;
    private String category;
    /**
     * isFavorite, isArchived and isPublic are independent flags; nothing here keeps any two of
     * them exclusive.
     */
    private boolean isFavorite;
    private boolean isArchived;
    private String startPlace;
    private String endPlace;
    private String weather;
    private String surface;
    private String notes;
    private String photoUrl;

    @Override
    public int a() { return routeNumber; }

    @Override
    public void a(float rating) { this.rating = rating; }

    @Override
    public void a(String routeName) { this.routeName = routeName; }

    @Override
    public void a(boolean isPublic) { this.isPublic = isPublic; }

    @Override
    public String b() { return routeName; }

    @Override
    public void b(float difficulty) { this.difficulty = difficulty; }

    @Override
    public void b(String owner) { this.owner = owner; }

    @Override
    public void b(boolean isFavorite) { this.isFavorite = isFavorite; }

    /**
     * Raw RealmList whose elements are Point2 per the field type; returns null after d() clears
     * it.
     */
    @Override
    public RealmList c() { return points; }

    @Override
    public void c(String color) { this.color = color; }

    @Override
    public void c(boolean isArchived) { this.isArchived = isArchived; }

    /**
     * Nulls the list instead of emptying it.
     */
    @Override
    public void d() { points = null; }

    @Override
    public void d(String category) { this.category = category; }

    @Override
    public void e(String startPlace) { this.startPlace = startPlace; }

    /**
     * e() is the getter for isPublic, while e(String) sets startPlace.
     */
    @Override
    public boolean e() { return isPublic; }

    @Override
    public String f() { return owner; }

    @Override
    public void f(String endPlace) { this.endPlace = endPlace; }

    @Override
    public String g() { return color; }

    @Override
    public void g(String weather) { this.weather = weather; }

    @Override
    public float h() { return rating; }

    @Override
    public void h(String surface) { this.surface = surface; }

    @Override
    public float i() { return difficulty; }

    @Override
    public void i(String notes) { this.notes = notes; }

    @Override
    public String j() { return category; }

    @Override
    public void j(String photoUrl) { this.photoUrl = photoUrl; }

    @Override
    public boolean k() { return isFavorite; }

    @Override
    public boolean l() { return isArchived; }

    @Override
    public String m() { return startPlace; }

    @Override
    public String n() { return endPlace; }

    @Override
    public String o() { return weather; }

    @Override
    public String p() { return surface; }

    @Override
    public String q() { return notes; }

    @Override
    public String r() { return photoUrl; }
}
