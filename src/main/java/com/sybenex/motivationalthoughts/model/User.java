/*
 * The signed-in user's details as plain string fields, which LoginActivity fills from the first
 * USERINFO entry and hands to LocalStorage.
 */
package com.sybenex.motivationalthoughts.model;

public class User {
    /**
     * LoginActivity and the test helper logIn set six fields: userId, password, userTypeId, email,
     * contactNumber and name. username, mpid, businessName and businessTagLine stay null on those
     * paths. The password is the typed one, and userTypeId is a number turned to text.
     */
    private String userId, username, password, name, mpid, userTypeId, email, contactNumber, businessName, businessTagLine;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getMpid() { return mpid; }
    public void setMpid(String mpid) { this.mpid = mpid; }

    public String getUserTypeId() { return userTypeId; }
    public void setUserTypeId(String userTypeId) { this.userTypeId = userTypeId; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getContactNumber() { return contactNumber; }
    public void setContactNumber(String contactNumber) { this.contactNumber = contactNumber; }

    public String getBusinessName() { return businessName; }
    public void setBusinessName(String businessName) { this.businessName = businessName; }

    public String getBusinessTagLine() { return businessTagLine; }
    public void setBusinessTagLine(String businessTagLine) { this.businessTagLine = businessTagLine; }
}
