/*
 * Declares SnacksFragment, an empty class with no base type or members.
 */
package com.evvilor.starthubnation.ui.home.orders

class SnacksFragment
