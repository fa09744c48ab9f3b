/*
 * Stand-in for Realm's Sort, written from this app's calls: the direction RealmQuery.sort orders by.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
