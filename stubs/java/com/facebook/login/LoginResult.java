// Stand-in for the Facebook login result.
package com.facebook.login;

public class LoginResult {
}
