/*
 * Length and prefix checks for user input fields, each a static boolean test on one String; none
 * trims input, and a null argument throws NullPointerException.
 */
package com.sybenex.motivationalthoughts.comms;

import android.util.Patterns;

public class ValidateInputs {

    public static boolean isValidMobileNumber(String s){

        // Ten or more characters starting with 6 to 9 pass: 9876543210 is true, 5876543210 false.
        if(s.length() > 9){
            //List of valid indian mobile number starts with
            String[] ValidStartDigits = {"6","7","8","9"};

            for (String ValidStartDigit : ValidStartDigits) {
                if (s.startsWith(ValidStartDigit)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isValidEmail(String email) {
        return email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password){
        return password.length() > 5;
    }

    public static boolean isValidPin(String pin){
        return pin.length() > 3;
    }

    public static boolean isValidName(String name){
        return name.length() > 3;
    }

}
