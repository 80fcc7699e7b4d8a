/*
 * Meeting item as a data class, so equality, hashing, copy and toString use all fifteen
 * properties, each nullable and null by default.
 */
package com.evvilor.starthubnation.model.meeting

import com.evvilor.starthubnation.model.ImageUrl
import java.util.ArrayList

/**
 * slots is a mutable java.util.ArrayList, unlike the read-only List fields in the other models.
 */
data class MeetingData(
    var _id: String? = null,
    var key: String? = null,
    var isDeleted: Boolean? = null,
    var isBlocked: Boolean? = null,
    var imageUrl: ImageUrl? = null,
    var description: String? = null,
    var price: String? = null,
    var name: String? = null,
    var type: String? = null,
    var availableForBooking: Boolean? = null,
    var isExtraCredits: Boolean? = null,
    var __v: Int? = null,
    var slotType: Int? = null,
    var timeLeft: Int? = null,
    var slots: ArrayList<Slot>? = null
)
