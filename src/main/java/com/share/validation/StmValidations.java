package com.share.validation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class StmValidations {

    // Capturing camera pic Activity Request Code
    public final static int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    // Email Activity Request Code
    public final static int EMAIL_SEND_REQUEST_CODE = 101;

    // Capturing profile Image in camera Activity Request Code
    public final static int PROFILE_CAPTURE_IMAGE_REQUEST_CODE = 102;

    // Profile Image from Gallery
    public final static int PROFILE_GALLERY_IMAGE_REQUEST_CODE = 103;

    // Crop profile image
    public final static int PROFILE_CROP_IMAGE_REQUEST_CODE = 104;

    // Image Directory Name
    public final static String IMAGE_DIRECTORY_NAME = "STM";

    /**
     * Shared by the whole process. GetDynamicValuesTask resets it to false after storing a
     * successful reply.
     */
    public static boolean isDynamicValueReceived = false;

    public static int loopCnt = 0;

    /**
     * Returns 0 valid, 1 shorter than 3 chars, 2 empty, 99 null. Spaces count toward the length,
     * so "  a" is valid.
     */
    public int isNameValid(String tmpNameStr) {
        if (tmpNameStr != null) {
            if (!tmpNameStr.equals("")) {
                if (tmpNameStr.length() < 3) {
                    return 1; // "name is not valid"
                } else {
                    return 0; // "name is valid"
                }
            } else {
                return 2; // "name is empty"
            }
        } else {
            return 99; // "name is null"
        }
    }

    /*
     * To validate primary mobile number.
     *
     * Input : Mobile number
     *
     * Output : Int representing error/success message
     *
     * */
    public int isValidMobileNumber(String tmpInputStr) {
        // Same codes, with a minimum of 4. Only length is checked, so "abcd" returns 0.
        if (tmpInputStr != null) {
            if (!tmpInputStr.equals("")) {
                if (tmpInputStr.length() < 4) {
                    return 1; // "length is less than 4 numbers"
                } else {
                    return 0; // "length is at least 4 numbers"
                }
            } else {
                return 2; // "Mobile number is empty"
            }
        } else {
            return 99; // "Mobile number is null"
        }
    }

    /*
    * To check password.
    *
    * Input : Password
    *
    * Output : Int representing error/success message
    *
    * */
    public int checkPassword(String tmpInputStr) {
        // Same codes, with a minimum of 6 characters.
        if (tmpInputStr != null) {
            if (!tmpInputStr.equals("")) {
                if (tmpInputStr.length() < 6) {
                    return 1; // "length is less than 6 characters"
                } else {
                    return 0; // "length is at least 6 characters"
                }
            } else {
                return 2; // "password is empty"
            }
        } else {
            return 99; // "password is null"
        }
    }

    /*
    * This is to check for special characters in a given string input.
    *
    * Input  : Input string
    *
    */
    public static boolean checkForSpecialCharacters(String tmpStr) {
        // True if any of & @ $ * # / - . appears. The order of the checks does not change the
        // result, and a null input throws.
        boolean flag = false;

        if (tmpStr.contains("&")) {
            flag = true;
        } else if (tmpStr.contains("@")) {
            flag = true;
        } else if (tmpStr.contains("$")) {
            flag = true;
        } else if (tmpStr.contains("*")) {
            flag = true;
        } else if (tmpStr.contains("#")) {
            flag = true;
        } else if (tmpStr.contains("/")) {
            flag = true;
        } else if (tmpStr.contains("-")) {
            flag = true;
        } else if (tmpStr.contains(".")) {
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

    /*
    * This is to check for special characters in a given string input of set2.
    *
    * Input  : Input string
    *
    */
    public static boolean checkForSpecialCharactersSet2(String tmpStr) {
        // Unlike the first set, this one includes a backslash and leaves out # - and ., so "a.b"
        // passes here but fails there.
        boolean flag = false;
        if (tmpStr.contains("&")) {
            flag = true;
        } else if (tmpStr.contains("@")) {
            flag = true;
        } else if (tmpStr.contains("$")) {
            flag = true;
        } else if (tmpStr.contains("*")) {
            flag = true;
        } else if (tmpStr.contains("/")) {
            flag = true;
        } else if (tmpStr.contains("\\")) {
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * Returns null if the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String currentVersion = null;
        /*
        * To get the current app version name.
        *
        */
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (Exception excep) {
        }

        return currentVersion;
    }

    /**
     * Drops the last three comma-separated parts, then trims and rejoins the rest with ", ". For
     * example, "A, B, C, D, E" gives "A, B".
     */
    public static String getTruncatedLocationStr(String fullLocName) {
        String tmpLocationStr = "";

        if ((fullLocName != null) && (!(fullLocName.equalsIgnoreCase("")))) {
            // split drops trailing empty parts, so "A,B,C,D," counts as four parts and gives "A".
            String[] tmpStrArr = fullLocName.split(",");
            if (tmpStrArr.length > 3) {
                for (int tmpI = 0; tmpI < (tmpStrArr.length - 3); tmpI++) {
                    if (tmpI == 0) {
                        tmpLocationStr = (tmpStrArr[tmpI]).trim();
                    } else {
                        tmpLocationStr = tmpLocationStr + ", " + (tmpStrArr[tmpI]).trim();
                    }

                }
            } else {
                // Three parts or fewer are returned as given, untrimmed. Null or empty input gives
                // "".
                tmpLocationStr = fullLocName;
            }
        }
        return tmpLocationStr;
    }


    /*
    * To display the first char in upper case in a given string.
    *
    * input string for processing.
    *
    */

    public static String changeFirstCharToUppercase(String tmpNameStr) {
        // Null becomes "". Empty strings and strings already starting upper case come back
        // unchanged.
        if (tmpNameStr != null) {
            if (!tmpNameStr.isEmpty() && !Character.isUpperCase(tmpNameStr.charAt(0))) {
                Character firstChar = tmpNameStr.charAt(0);
                Character upperFirstChar = Character.toUpperCase(firstChar);
                StringBuffer tmpStrBuffer = new StringBuffer(tmpNameStr);

                // Inserting the upper-case char and then deleting index 1 replaces only the first
                // char, so "abc" becomes "Abc".
                tmpStrBuffer.insert(0, upperFirstChar); // inserting upper case char
                tmpStrBuffer.deleteCharAt(1); // deleting old char

                tmpNameStr = tmpStrBuffer.toString();
            }
        } else {
            tmpNameStr = "";
        }

        return tmpNameStr;
    }
}
