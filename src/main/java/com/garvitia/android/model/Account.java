/*
 * Holds one account record as a plain mutable bean: each field has one getter and one setter that
 * read or store it directly, with no checks, copies or derived values, so whatever a caller
 * stores, null included, is what later callers read.
 */
package com.garvitia.android.model;

/**
 * A player's account as the server returns it. isSecured and the bound flags are 0 or 1.
 */
public class Account {
    private String id;
    private String token;
    private String username;
    private String password;
    private String name;
    private String email;
    private String country;
    private String phoneNumber;
    /**
     * Birthdate, gender and phone number stay as strings; nothing here parses or checks their
     * format.
     */
    private String birthdate;
    private String gender;
    /**
     * Int fields start at 0 until a setter runs, so an account that was never filled in reads as
     * not secured and not bound.
     */
    private int isSecured;
    /**
     * isPlayNow is an int like the flags, but nothing in this class limits it to 0 or 1; any int
     * set is returned as is.
     */
    private int isPlayNow;
    private int isBoundToGarvitia;
    private int isBoundToFacebook;
    private int isBoundToGoogle;

    /**
     * Getters return the stored String reference itself; since String is immutable, callers cannot
     * change the account through it.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getBirthdate() { return birthdate; }
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public int getIsSecured() { return isSecured; }
    public void setIsSecured(int isSecured) { this.isSecured = isSecured; }
    public int getIsPlayNow() { return isPlayNow; }
    public void setIsPlayNow(int isPlayNow) { this.isPlayNow = isPlayNow; }
    public int getIsBoundToGarvitia() { return isBoundToGarvitia; }
    public void setIsBoundToGarvitia(int isBoundToGarvitia) { this.isBoundToGarvitia = isBoundToGarvitia; }
    public int getIsBoundToFacebook() { return isBoundToFacebook; }
    public void setIsBoundToFacebook(int isBoundToFacebook) { this.isBoundToFacebook = isBoundToFacebook; }
    public int getIsBoundToGoogle() { return isBoundToGoogle; }
    public void setIsBoundToGoogle(int isBoundToGoogle) { this.isBoundToGoogle = isBoundToGoogle; }
}
