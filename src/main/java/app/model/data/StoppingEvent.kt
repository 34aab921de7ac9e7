/*
 * Declares no properties, so receivers cannot tell one instance from another.
 */
package app.model.data

class StoppingEvent
