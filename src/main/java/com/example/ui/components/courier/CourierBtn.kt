package com.example.ui.components.courier

/** Button variants. */
enum class CourierBtn { Primary, Outline, Green, Grey, Warn, WhatsApp }
