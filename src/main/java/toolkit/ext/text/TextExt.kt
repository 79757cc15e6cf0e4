package toolkit.ext.text

/** A mainland China mobile number: 11 digits, "1" then 3-9. */
fun isMobileNumber(text: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(text)
