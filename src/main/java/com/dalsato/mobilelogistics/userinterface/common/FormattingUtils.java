/*
 * Static helpers that turn backend ISO-8601 UTC timestamps into display text and back, format
 * addresses for display, maps and URLs, check passwords and emails, and lay digits over '#' masks
 * for phone fields. Every date helper goes through the shared UTC parser and formats in the
 * default locale and device time zone. A parse failure is printed and becomes a null string, a
 * false comparison or 0 millis rather than an exception. In both mask helpers '#' takes one digit
 * and any other character is copied literally. getFormattedNumber fills from the right, while the
 * watcher fills from the left as the user types.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;

import com.dalsato.mobilelogistics.highlevelmanagers.entities.Address;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

//Formats and styles texts
public final class FormattingUtils {
    /**
     * Parses and formats the ISO form in UTC, e.g. 2020-03-05T14:07:00.000Z; the dates it reads are
     * shown in the device's time zone. This instance is shared by all callers, and
     * SimpleDateFormat is not thread-safe.
     */
    private static  SimpleDateFormat isoToDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // Without this, text ending in the literal 'Z' would be read in the device zone, shifting
        // every parsed instant by the zone offset.
        isoToDateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The returned TextWatcher rewrites its text field after each edit so the content follows the
     * mask.
     */
    public static FormatWatcher buildFormatWatcher(@NonNull String mask) {
        return new FormatWatcher(mask);
    }

    //String Date to another Date format
    private static String dateFromIsoString(@NonNull String isoDate, @NonNull String dateFieldExtractorMask) {
        String dateString = null;
        try {
            Date date = isoToDateParser.parse(isoDate);
            // A new formatter per call because each caller passes a different pattern. It uses the
            // device zone, so the shown date can differ from the UTC date near midnight.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFieldExtractorMask, Locale.getDefault());
            dateString = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    private static long dateFromIsoToMillis(@NonNull String isoDate) {
        // Stays 0 when parsing fails.
        long dateInMillis = 0;
        try {
            Date date = isoToDateParser.parse(isoDate);
            dateInMillis = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    private static String dateFromStringToISO(@NonNull String formattedDate, @NonNull String dateFieldExtractorMask) {
        String dateString = null;
        try {
            // The pattern decides the zone: if it has no zone field, the text is read in the
            // device zone before being written out as UTC.
            SimpleDateFormat dateStringToDate = new SimpleDateFormat(dateFieldExtractorMask, Locale.getDefault());
            Date date = dateStringToDate.parse(formattedDate);
            // Writes the instant in the shared UTC ISO form, so the result always ends in Z.
            dateString = isoToDateParser.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    //Months:
    public static String longMonthName(@NonNull String isoDate) {
        return dateFromIsoString(isoDate, "MMMM");
    }
    public static String shortMonthName(@NonNull String isoDate) {
        return dateFromIsoString(isoDate, "MMM");
    }
    public static String monthAndDayNumber(@NonNull String isoDate) {
        return dateFromIsoString(isoDate, "MMMM d");
    }
    public static String monthDayNumber(@NonNull String isoDate) {
        return dateFromIsoString(isoDate, "d");
    }
    public static String timeOfDay(@NonNull String isoDate) {
        return dateFromIsoString(isoDate, "HH:mm");
    }

    //Event time ranges:
    public static String timeofEvent(@NonNull String isoDate, @NonNull String isoEventTime) {
        // Example on a UTC device: start 2020-03-05T14:07 and end 15:30 give "Thursday, March 5\n@
        // 14:07 - 15:30". H has no leading zero, so 9:05 shows as 9:05.
        return dateFromIsoString(isoDate, "EEEE, MMMM d\n@ H:mm") + dateFromIsoString(isoEventTime, " - H:mm");
    }
    public static String timeofEventDetails(@NonNull String isoDate, @NonNull String isoEventTime) {
        // Formats the start instant twice, once for the full date and once for its time, then adds
        // the end time. Example: "Thursday, March 5, 2020 from 14:07 to 15:30".
        return dateFromIsoString(isoDate, "EEEE, MMMM d, yyyy") + " from " + dateFromIsoString (isoDate, "H:mm") + " to " + dateFromIsoString(isoEventTime, "H:mm");
    }
    public static String dateOfNewAssignment(@NonNull String isoDate, @NonNull String isoToDate) {
        // The day number is formatted alone, parsed back to an int for the suffix lookup, then
        // joined with the month and times. Example: March 5, 14:07 to 15:30 gives "March 5th @
        // 14:07 - 15:30".
        return dateFromIsoString(isoDate, "MMMM d") + getDayOfMonthSuffix(Integer.parseInt(dateFromIsoString(isoDate, "d")))+ dateFromIsoString(isoDate, " @ H:mm") + dateFromIsoString(isoToDate, " - H:mm");
    }

    //isoDate comparison:
    public static boolean compareDate(@NonNull String firstDate, @NonNull String secondDate) {
        boolean compareDates = false;
        try {
            Date date1 = isoToDateParser.parse(firstDate);
            Date date2 = isoToDateParser.parse(secondDate);
            // True only when the first instant is strictly earlier. Equal instants, or a parse
            // failure of either string, give false.
            compareDates = date1.before(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compareDates;
    }

    //Load details date format:
    public static String loadDetailsDate(@NonNull String isoDate) {
        // Example: "Mar. 5" in an English locale.
        return dateFromIsoString(isoDate, "MMM") + ". " + dateFromIsoString(isoDate, "d");
    }

    //Hour:
    public static String hour(@NonNull String isoDate) {
        // Same 24-hour, zero-padded pattern as timeOfDay, for example "09:05".
        return dateFromIsoString(isoDate, "HH:mm");
    }

    //Ordinal suffix for a day of the month
    private static String getDayOfMonthSuffix(int n) {
        String suffix;
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. Example: 11 gives "th", 21
        // "st", 22 "nd", 23 "rd", 30 "th".
        if (n >= 11 && n <= 13) {
            suffix = "th";
        } else {
            switch (n % 10) {
                case 1:  suffix = "st";
                    break;
                case 2:  suffix = "nd";
                    break;
                case 3:  suffix = "rd";
                    break;
                default: suffix = "th";
                    break;
            }
        }
        return suffix;
    }

    /**
     * Keeps every character Character.isDigit accepts, including digits of other scripts, while
     * the watcher's own version keeps only ASCII 0-9. Example: "(555) 123-4567" becomes
     * "5551234567".
     */
    public static String cleanPhoneNumber(@NonNull String stringToClean) {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < stringToClean.length(); i ++){
            char currentChar = stringToClean.charAt(i);
            if (Character.isDigit(currentChar)){
                buffer.append(currentChar);
            }
        }

        return buffer.toString();
    }

    public static String stringToISODate(@NonNull String formattedDate) {
        // Example input "March 05 2020", read with default-locale month names as that day's
        // midnight in UTC, so the ISO form keeps the day: 2020-03-05T00:00:00.000Z.
        return dateFromStringToISO(formattedDate + " +0000", "MMMM dd yyyy Z");
    }
    public static String stringDateTimeToISODate(@NonNull String formattedDateTime) {
        // The pattern has no zone, so the text is read in the device zone. Example: "March 05,
        // 2020 14:07" on a UTC-5 device gives "2020-03-05T19:07:00.000Z".
        return dateFromStringToISO(formattedDateTime, "MMMM dd, yyyy HH:mm");
    }
    public static long ISOStringToMillisDate(@NonNull String isoDate) {
        // Returns 0 when the string does not parse.
        return dateFromIsoToMillis(isoDate);
    }

    /**
     * Passes when at least one digit and one uppercase letter appear anywhere. Length and other
     * characters are not checked, so "A1" passes and "abc1" fails.
     */
    public static boolean isValidPassword(@NonNull String password){
        boolean isValid = false;

        boolean hasDigit = false;
        boolean hasCaps = false;

        for (int i = 0; i < password.length(); i ++){
            char currentChar = password.charAt(i);

            if (Character.isDigit(currentChar)) {hasDigit = true;}
            if (Character.isUpperCase(currentChar)) {hasCaps = true;}
        }

        if (hasDigit && hasCaps){
            isValid = true;
        }

        return isValid;
    }

    public static String getFormattedAddress(@NonNull Address address) {
       StringBuilder formatted = new StringBuilder();
       // addrLine2 must be non-null because isEmpty is called on it. When empty it is skipped with
       // its space, giving "10 Main St\nCity ST, 12345\nUS".
       formatted.append(address.addrLine1);

        if (!address.addrLine2.isEmpty()){
            formatted.append(" "+address.addrLine2);
        }

       formatted.append("\n"+address.city);
       formatted.append(" "+address.stateProvince);
       formatted.append(", "+address.postalCode);
       formatted.append("\n"+address.countryCode);
       return formatted.toString();
    }

    /**
     * Single-line form with every field comma-separated, for example "10 Main St, City, ST, 12345,
     * US".
     */
    public static String getFormattedAddressforMap(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.addrLine1);
        formatted.append(", "+address.city);
        formatted.append(", "+address.stateProvince);
        formatted.append(", "+address.postalCode);
        formatted.append(", "+address.countryCode);
        return formatted.toString();
    }

    /**
     * Same fields as the map form, but the postal code follows the state after a space, for
     * example "10 Main St, City, ST 12345, US".
     */
    public static String getFormattedAddressforGeocode(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.addrLine1);
        formatted.append(", "+address.city);
        formatted.append(", "+address.stateProvince);
        formatted.append(" "+address.postalCode);
        formatted.append(", "+address.countryCode);
        return formatted.toString();
    }

    /**
     * Spaces inside each field become '+', and fields are joined with ",+", except that the
     * country code follows ",+ " with a space. Example: "10+Main+St,+City,+ST,+12345,+ US".
     */
    public static String getFormattedAddressforUrl(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.addrLine1.replace(" ","+"));
        formatted.append(",+"+address.city.replace(" ","+"));
        formatted.append(",+"+address.stateProvince.replace(" ","+"));
        formatted.append(",+"+address.postalCode.replace(" ","+"));
        formatted.append(",+ "+address.countryCode.replace(" ","+"));
        return formatted.toString();
    }

    /**
     * Example: "City, ST".
     */
    public static String getCityStateFromAddress(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.city);
        formatted.append(", "+address.stateProvince);
        return formatted.toString();
    }

    /**
     * Example: "City, ST, 12345".
     */
    public static String getCityStateZipFromAddress(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.city);
        formatted.append(", "+address.stateProvince);
        formatted.append(", "+address.postalCode);
        return formatted.toString();
    }

    /**
     * Example: "City, ST, US".
     */
    public static String getCityStateCountryFromAddress(@NonNull Address address) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(address.city);
        formatted.append(", "+address.stateProvince);
        formatted.append(", "+address.countryCode);
        return formatted.toString();
    }

    /**
     * Walks the mask and the digits from their right ends. When there are fewer digits than '#'
     * slots, the leftmost slots are dropped but their literal characters stay, and extra digits
     * are dropped from the left. Example: mask "(###) ###-####" with "5551234" gives "()
     * 555-1234".
     */
    public static String getFormattedNumber(@NonNull String mask, @NonNull String inputString) {
        String cleanNumber = cleanPhoneNumber(inputString);

        StringBuilder formattedPhone = new StringBuilder();

        int inputCharIndex = cleanNumber.length() - 1;
        int maskCharIndex = mask.length() - 1;

        while (maskCharIndex >= 0) {
            if (mask.charAt(maskCharIndex) == '#' && inputCharIndex > -1){
                formattedPhone.insert(0,cleanNumber.charAt(inputCharIndex));
                inputCharIndex--;
                maskCharIndex--;
                continue;
            } else {
                // Once the digits run out, '#' slots are skipped rather than filled. Non-'#'
                // characters fall through to the insert below.
                if (mask.charAt(maskCharIndex) == '#' && inputCharIndex == -1){
                    maskCharIndex--;
                    continue;
                }
            }

            // Reached only for literal mask characters, which are kept however many digits remain.
            formattedPhone.insert(0, mask.charAt(maskCharIndex));
            maskCharIndex--;
        }

        return formattedPhone.toString();
    }

    /**
     * Null or empty input is false before the Android email pattern is tried. matches needs the
     * whole string to fit, not a substring.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Rebuilds the whole field after every edit by laying its digits over the mask from the left.
     */
    private static class FormatWatcher implements TextWatcher {
        private final String mask;
        /**
         * Characters kept by this class's cleanPhoneNumber; only ASCII 0-9.
         */
        private final HashSet<Character> numbersOfPhoneChars;

        private FormatWatcher(@NonNull String mask){
            this.mask = mask;

            this.numbersOfPhoneChars = new HashSet<>(0);
            this.numbersOfPhoneChars.add('0');
            this.numbersOfPhoneChars.add('1');
            this.numbersOfPhoneChars.add('2');
            this.numbersOfPhoneChars.add('3');
            this.numbersOfPhoneChars.add('4');
            this.numbersOfPhoneChars.add('5');
            this.numbersOfPhoneChars.add('5');
            this.numbersOfPhoneChars.add('6');
            this.numbersOfPhoneChars.add('7');
            this.numbersOfPhoneChars.add('8');
            this.numbersOfPhoneChars.add('9');
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //intentionally blank
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //intentionally blank
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calls the inner cleanPhoneNumber below, because that method hides the outer one of
            // the same name.
            String cleanNumber = cleanPhoneNumber(s.toString());

            StringBuilder formattedPhone = new StringBuilder();

            int inputCharIndex = 0;
            int maskCharIndex = 0;

            // Stops at whichever runs out first. A literal after the last typed digit is therefore
            // not added, digits beyond the mask are dropped, and no digits clear the field.
            // Example: mask "(###) ###-####" with typed "5551" gives "(555) 1".
            while (maskCharIndex < mask.length() && inputCharIndex < cleanNumber.length()){
                if (mask.charAt(maskCharIndex) == '#'){
                    formattedPhone.append(cleanNumber.charAt(inputCharIndex));
                    inputCharIndex++;
                    maskCharIndex++;
                } else {
                    formattedPhone.append(mask.charAt(maskCharIndex));
                    maskCharIndex++;
                }
            }

            // replace fires afterTextChanged again. That second pass yields the same text, so this
            // check ends the recursion.
            if (!s.toString().equals(formattedPhone.toString())){
                s.replace(0, s.length(), formattedPhone.toString());
            }
        }

        /**
         * Keeps only characters in numbersOfPhoneChars, so digits of other scripts are dropped.
         */
        String cleanPhoneNumber(String stringToClean) {
            StringBuilder buffer = new StringBuilder();

            for (int i = 0; i < stringToClean.length(); i ++){
                char currentChar = stringToClean.charAt(i);
                if (this.numbersOfPhoneChars.contains(currentChar)){
                    buffer.append(currentChar);
                }
            }

            return buffer.toString();
        }
    }
}
