/*
 * Lays out children left to right in rows, starting a new row when the next child would overflow
 * the incoming maximum width. A remembered measure policy measures each child once, groups the
 * placeables into rows greedily, then sizes the layout from the widest row and the summed row
 * heights. The vertical arrangement positions rows and the horizontal arrangement positions
 * children within each row, so the two parameters set both gap sizes and alignment.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * Lightweight FlowRow implementation.
 * It lays out children horizontally and wraps to new lines automatically when the available width is exceeded.
 */
@Composable
fun FlowRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: @Composable () -> Unit
) {
    // Keyed on both arrangements, so the policy is rebuilt only when one of them changes.
    val measurePolicy = remember(horizontalArrangement, verticalArrangement) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Children may be as wide as the parent allows but are never forced wider, and
                // unbounded height lets each report its natural height.
                val childConstraints = Constraints(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth,
                    minHeight = 0,
                    maxHeight = Constraints.Infinity
                )

                // Arrangement.Start and Arrangement.Top have zero spacing, so gaps appear only
                // with spaced arrangements.
                val hSpacing = horizontalArrangement.spacing.roundToPx()
                val vSpacing = verticalArrangement.spacing.roundToPx()

                val rows = mutableListOf<MutableList<Placeable>>()
                var currentRow = mutableListOf<Placeable>()
                var currentRowWidth = 0

                measurables.forEach { measurable ->
                    val placeable = measurable.measure(childConstraints)
                    val potentialWidth = if (currentRow.isEmpty()) {
                        placeable.width
                    } else {
                        currentRowWidth + hSpacing + placeable.width
                    }

                    // The first child of a row is always kept, even if wider than maxWidth.
                    // Example: maxWidth 100, hSpacing 8, widths 60 then 40 give 108, so the 40
                    // starts a new row.
                    if (currentRow.isNotEmpty() && potentialWidth > constraints.maxWidth) {
                        rows += currentRow
                        currentRow = mutableListOf()
                        currentRowWidth = 0
                    }

                    // After a wrap the row is empty, so the width restarts at this child's width.
                    currentRowWidth = if (currentRow.isEmpty()) placeable.width else currentRowWidth + hSpacing + placeable.width
                    currentRow += placeable
                }

                // Flushes the last row; with no children, rows stays empty and the layout takes
                // its minimum size.
                if (currentRow.isNotEmpty()) {
                    rows += currentRow
                }

                val rowMaxWidths = rows.map { row -> row.sumOf { it.width } + hSpacing * (row.size - 1).coerceAtLeast(0) }
                val rowHeights = rows.map { row -> row.maxOfOrNull { it.height } ?: 0 }

                // Width and height are clamped into the incoming constraints.
                val layoutWidth = maxOf(constraints.minWidth, rowMaxWidths.maxOrNull() ?: 0)
                    .coerceAtMost(constraints.maxWidth)
                val totalHeight = (rowHeights.sum() + vSpacing * (rows.size - 1).coerceAtLeast(0))
                    .coerceAtLeast(constraints.minHeight)
                    .coerceAtMost(constraints.maxHeight)

                val rowYCoords = IntArray(rows.size)
                // Fills rowYCoords with each row's top offset within totalHeight.
                with(verticalArrangement) {
                    arrange(
                        totalSize = totalHeight,
                        sizes = rowHeights.toIntArray(),
                        outPositions = rowYCoords
                    )
                }

                return layout(layoutWidth, totalHeight) {
                    rows.forEachIndexed { rowIndex, row ->
                        val rowPositions = IntArray(row.size)
                        // Each row is arranged against the full layout width, so Center or End
                        // aligns every row independently, and layoutDirection mirrors Start in
                        // right-to-left locales.
                        with(horizontalArrangement) {
                            arrange(
                                totalSize = layoutWidth,
                                sizes = row.map { it.width }.toIntArray(),
                                layoutDirection = layoutDirection,
                                outPositions = rowPositions
                            )
                        }
                        row.forEachIndexed { childIndex, placeable ->
                            placeable.place(
                                x = rowPositions[childIndex],
                                y = rowYCoords[rowIndex]
                            )
                        }
                    }
                }
            }
        }
    }

    // Hands the content and policy to Layout.
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}
