/*
 * Keeps a set of prebuilt composable lambdas that draw fixed content: a minus sign, add, back,
 * refresh, search and location icons, and a vertical gap. Each is an object-level val created
 * once, and none reads outside state, so the same instance can be passed wherever a slot lambda is
 * needed. The icons pass a null content description, so they add no label for screen readers.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable-лямбды без захвата, вынесенные из RestosTab.kt.
 */
object `ComposableSingletons$RestosTabKt` {
    /**
     * Draws a text minus sign at 20 sp instead of an icon.
     */
    internal val `lambda$1721709236`: @Composable () -> Unit = {
        Text(text = "−", fontSize = 20.sp)
    }

    internal val `lambda$2030065949`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * Draws the same ArrowBack icon as lambda$_719540049, but the two are separate instances.
     */
    internal val `lambda$455834688`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }

    internal val `lambda$_1012859947`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
    }

    internal val `lambda$_630214306`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    internal val `lambda$_719540049`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }

    /**
     * Fixed at 18 dp, which is smaller than the default Material icon size.
     */
    internal val `lambda$_919528082`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Its receiver is LazyItemScope, so it fits an item slot of a lazy list and adds a 12 dp gap
     * there.
     */
    internal val `lambda$_1666492886`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
    }
}
