package jsonenum

/**
 * The number an enum constant is written as in JSON, in place of its name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonIntValue(val value: Int)
