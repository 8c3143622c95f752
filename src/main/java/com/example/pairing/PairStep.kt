package com.example.pairing

/** Étape en cours pendant [PairingState.Busy]. */
enum class PairStep { STARTING, COMPLETING, CONFIRMING }
