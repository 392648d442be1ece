package jetbrains.jetpass.userManagement.persistence.event

/**
 * Marks an entity whose change events are handled by a handler of type [T].
 */
interface CustomEventHandlerProvider<T>
