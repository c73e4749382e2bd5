/*
 * Gson target for a login reply; AuthenticationManager copies sessionToken, tfaCode and the names
 * into the session.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.authentication;

public class LoginResponse {

    String username;
    String phone;
    String type;
    String userKey;
    String lastName;
    String firstName;
    String dob;
    String mcId;
    String sessionToken;

    String tfaCode;
}
