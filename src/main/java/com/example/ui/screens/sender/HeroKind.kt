/*
 * Lists the states a Hero can take, held in Hero.kind.
 */
package com.example.ui.screens.sender

enum class HeroKind { HELD, PENDING, ASSIGNED, TRANSIT, RETURNING, DELIVERED, RETURNED, CANCELLED }
