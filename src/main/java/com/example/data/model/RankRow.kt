package com.example.data.model

/** Một dòng bảng xếp hạng. [me] đánh dấu dòng của khách. */
data class RankRow(
    val rank: Int,
    val name: String,
    val score: Int,
    val delivered: Int,
    val onTimePct: Int?,
    val prize: Double,
    val me: Boolean,
)
