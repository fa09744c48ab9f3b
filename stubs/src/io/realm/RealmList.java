/*
 * Stand-in for Realm's RealmList, written from this app's calls: a list of linked objects; the
 * copy Realm stores holds managed elements.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    /**
     * This works on an unmanaged list too, where Realm throws for one.
     */
    public void deleteAllFromRealm() {
        for (E element : this) {
            if (element instanceof RealmObject && ((RealmObject) element).store != null) {
                ((RealmObject) element).deleteFromRealm();
            }
        }
        clear();
    }
}
