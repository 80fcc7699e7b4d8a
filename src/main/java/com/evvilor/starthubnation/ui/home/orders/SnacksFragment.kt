package com.evvilor.starthubnation.ui.home.orders

/**
 * Declared with no body or members.
 */
class SnacksFragment
