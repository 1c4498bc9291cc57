package app.locator

/**
 * Hands out one instance per type, made with the type's no-argument constructor.
 */
object ServiceLocator {
    private val instances = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: Class<T>): T = synchronized(instances) {
        instances.getOrPut(type) { type.getDeclaredConstructor().newInstance() } as T
    }
}
