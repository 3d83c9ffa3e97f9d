package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.ba;

// Realm model; accessor names are those declared by io.realm.ba.
public class Review2 extends RealmObject implements ba {
    private String reviewTitle;
    private UserProfile2 reviewer;
    /**
     * Any int is stored as the score; no range is enforced here. a(5) sets reviewScore and a("x")
     * sets reviewBody, while a() reads reviewTitle, which no method in this class assigns.
     */
    private int reviewScore;
    private String reviewBody;
    private String reviewDate;
    private String reviewSource;
    private String reviewLink;
    private String reviewTag;
    private String reviewStatus;
    private String reviewReply;

    @Override
    public String a() { return reviewTitle; }

    @Override
    public void a(int reviewScore) { this.reviewScore = reviewScore; }

    /**
     * A bare a(null) does not compile, since both the UserProfile2 and String overloads accept
     * null; a cast picks one.
     */
    @Override
    public void a(UserProfile2 reviewer) { this.reviewer = reviewer; }

    @Override
    public void a(String reviewBody) { this.reviewBody = reviewBody; }

    @Override
    public UserProfile2 b() { return reviewer; }

    @Override
    public void b(String reviewDate) { this.reviewDate = reviewDate; }

    @Override
    public int c() { return reviewScore; }

    @Override
    public void c(String reviewSource) { this.reviewSource = reviewSource; }

    @Override
    public String d() { return reviewBody; }

    @Override
    public void d(String reviewLink) { this.reviewLink = reviewLink; }

    @Override
    public String e() { return reviewDate; }

    @Override
    public void e(String reviewTag) { this.reviewTag = reviewTag; }

    @Override
    public String f() { return reviewSource; }

    @Override
    public void f(String reviewStatus) { this.reviewStatus = reviewStatus; }

    @Override
    public String g() { return reviewLink; }

    @Override
    public void g(String reviewReply) { this.reviewReply = reviewReply; }

    @Override
    public String h() { return reviewTag; }

    @Override
    public String i() { return reviewStatus; }

    @Override
    public String j() { return reviewReply; }
}
