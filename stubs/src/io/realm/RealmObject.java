/*
 * Stand-in for Realm's RealmObject, written from this app's calls: the base of stored model
 * classes. An object is managed once it belongs to an in-memory RealmStore.
 */
package io.realm;

public abstract class RealmObject {
    transient RealmStore store;

    /**
     * This works outside a transaction here, unlike Realm.
     */
    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        store.delete(this);
    }
}
