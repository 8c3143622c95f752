package com.example.pairing

/** Réponse de `me()` : jumelage exigé, preuve WhatsApp, question posée à l'ancien appareil. */
class MeInfo(val required: Boolean, val whatsapp: Boolean, val challenge: OldDeviceChallenge?)

/** Question de rapprochement posée à l'appareil déjà jumelé. */
class OldDeviceChallenge(val caseId: Int, val candidates: List<Candidate>)

/** Nouvel appareil candidat, avec son numéro de vérification. */
class Candidate(val ref: Int, val label: String, val checkCode: String)
