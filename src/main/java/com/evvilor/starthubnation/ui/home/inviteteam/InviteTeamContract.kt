/*
 * Pairs the invite screen's view callbacks with the presenter call that sends a new member's
 * details as string key-value pairs.
 */
package com.evvilor.starthubnation.ui.home.inviteteam

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData

import java.util.HashMap

interface InviteTeamContract {
    interface View : BaseView {
        fun apiSuccess(data: SignUpData?)
    }

    interface Presenter{
        fun apiAddMember(map: HashMap<String,String>)
    }
}
