/*
 * One ranking period's rules, top rows, own standing, participant count and optional last prize.
 */
package com.example.data.model

data class RankingInfo(
    val periodKind: String,
    val periodLabel: String,
    val endsAtMs: Long,
    val rules: RankRules,
    val top: List<RankRow>,
    val me: MyRank,
    val participants: Int,
    val lastPrize: LastPrize?,
)
