/*
 * Carries no data; only its type serves as the signal.
 */
package com.example.bottomnavigation.event

class JumpItemEvent
