package com.evvilor.starthubnation.model.meeting

/**
 * All fields have defaults, so Slot() works with no arguments; isBooked may also be null.
 */
data class Slot(
    var start: String? = null,
    var end: String? = null,
    var slotId: String? = null,
    var selected: Boolean = false,
    var isBooked: Boolean? = null,   // whether the slot is already booked
)
