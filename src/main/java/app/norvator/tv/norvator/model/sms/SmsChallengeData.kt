package app.norvator.tv.norvator.model.sms

/** A login by SMS: the phone number ([msisdn]) the code went to and the code ([smsCode]). */
data class SmsChallengeData(val msisdn: String, val smsCode: String)
