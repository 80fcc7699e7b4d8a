/*
 * Pairs the my-team screen's view callbacks with its presenter requests: fetching packages,
 * loading the team list with a refreshing flag, and removing a member, with each result delivered
 * to the matching View method.
 */
package com.evvilor.starthubnation.ui.home.myteam

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import com.evvilor.starthubnation.model.myteam.MyTeamData

import java.util.HashMap

interface MyTeamContract{
    interface View:BaseView{
        fun apiSuccess(data: List<PackagesData>?)
        fun apiTeamSuccess(data: List<MyTeamData>?)
        fun apiRemoveSuccess(data: SignUpData?)
    }

    interface Presenter{
        fun apiPackages()
        fun apiRemoveMember(map: HashMap<String, String>)
        fun apiMyTeam(map: HashMap<String, String>,refreshing:Boolean)
    }
}
