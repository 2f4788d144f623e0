package dates

import java.util.Calendar

/** A calendar in the device's time zone set to [millis] since the epoch. */
fun toCalendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
