package com.calvomex.insights.classes

/**
 * Reports a caught exception through EventManager.exceptionLog.
 */
object ExceptionLogger {
    @JvmStatic
    fun log(exception: Exception, where: String) = EventManager().exceptionLog(exception, where)
}
