/*
 * Stand-in for Realm's RealmResults, written from this app's calls: the objects a RealmQuery
 * found, as they were when findAll ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * This works outside a transaction here, where Realm throws.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E row : rows) {
            if (row.store != null) {
                row.deleteFromRealm();
                deleted = true;
            }
        }
        rows.clear();
        return deleted;
    }
}
