/*
 * Orders network jobs by creation time, oldest first, with undated jobs last.
 */
package com.example.ui.screens

import com.example.api.NetworkJob

class NetworkJobCreatedAtComparator<T> : Comparator<NetworkJob> {
        override fun compare(a: NetworkJob, b: NetworkJob): Int {
            // Courses sans date : tout en bas.
            val ta = if (a.createdAtMs > 0) a.createdAtMs else Long.MAX_VALUE
            val tb = if (b.createdAtMs > 0) b.createdAtMs else Long.MAX_VALUE
            // A job whose createdAtMs is 0 or below compares as Long.MAX_VALUE, so two such jobs
            // compare equal.
            return compareValues(ta, tb)
        }
    }
