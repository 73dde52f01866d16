package app.util

import java.text.SimpleDateFormat
import java.util.Date

/** This epoch-millisecond time in the pattern, for example "yyyyMMdd". */
fun Long.formatDate(pattern: String): String = SimpleDateFormat(pattern).format(Date(this))
