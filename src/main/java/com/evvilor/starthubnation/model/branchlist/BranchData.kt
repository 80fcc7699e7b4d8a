/*
 * Describes one branch by id and name, with a selection flag that starts false rather than null.
 */
package com.evvilor.starthubnation.model.branchlist

class BranchData {
    var _id: String? = null
    var isChecked: Boolean = false
    var name: String? = null
}
