/*
 * Ties a team member's UserId to a package, with a contact-person flag that defaults to false.
 */
package com.evvilor.starthubnation.model.myteam

import com.evvilor.starthubnation.model.stories.UserId

class MyTeamData {
    var packageId: String? = null
    var userId: UserId? = null
    var isContactPerson: Boolean = false
    var packageName: String? = null
}
