package com.evvilor.starthubnation.ui.home.chat.managerchat

//Callback carrying a type and an item position
interface CallMethod{
    /**
     * No type values are defined here, so both sides must agree on them.
     */
    fun callMethod(type:Int,position:Int)
}
