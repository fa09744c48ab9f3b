/*
 * Stores and restores the order of draggable order items in a JSON cache file named by filename,
 * so a saved order can be put back on a fresh list. Both methods read the file through CacheFile
 * and then switch to the Android main thread before mapping. readFileCache copies each cached
 * index onto the item with the same primaryId, then returns the items re-sorted and renumbered
 * from 0. writeFileCache merges the given items into the cached list by primaryId and writes the
 * merged JSON back to the same file. Gson parses the cached text into the constructor's type, and
 * the result is cast to ArrayList<M>.
 */
package queq.hospital.room.helper

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.reflect.Type

import queq.hospital.room.common.OrderItemRecyclerView

import timber.log.Timber

class OrderingItemCacheFileHelper(private val filename: String, private val type: Type, private val gson: Gson = Gson()) {
    fun <M: OrderItemRecyclerView.ItemDrag> readFileCache(items: List<M>): Single<List<M>> =
            CacheFile.readFile(filename)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { fromCache ->
                        items.forEach { it.index = -1 }
                        // Any item left at -1 here, with no cache entry, keeps its given place in
                        // the stable sort; each index is then set to the item's new position.
                        var index = 1
                        // If the file is empty, no index is restored, so every item stays at -1
                        // and the sort keeps the order it was given.
                        if (fromCache.isNotEmpty()) {
                            Timber.d("formCache : $fromCache")
                            val listCache = gson.fromJson(fromCache, type) as ArrayList<M>
                            Timber.d("formCache listCache : $listCache")
                            if (listCache.isNotEmpty()) {
                                listCache.forEach { lc ->
                                    val idx = items.indexOfFirst { item -> item.primaryId == lc.primaryId }
                                    if (idx != -1) {
                                        items[idx].index = lc.index
                                    }
                                }
                                // Items missing from the cache go after all cached ones
                                items.forEach { item -> if (item.index == -1) {
                                    // With 5 items of which two have no cache entry, those two get
                                    // 6 and then 7, so they keep their order relative to each
                                    // other.
                                    item.index = items.size + index
                                    index++
                                } }
                            }
                        }
                        Timber.d("formCache" + "Type: $type")
                        // The returned list is new, but its items are the same objects passed in,
                        // now indexed 0 to n-1.
                        ArrayList(items.sortedBy { it.index }).onEachIndexed { i, item -> item.index = i }
                    }

    fun <M: OrderItemRecyclerView.ItemDrag> writeFileCache(items: List<M>): Single<String> =
        CacheFile.readFile(filename)
            .observeOn(AndroidSchedulers.mainThread())
            .map { fromCache ->
                if (fromCache.isNotEmpty()) {
                    val listCache = gson.fromJson(fromCache, type) as ArrayList<M>
                    if (listCache.isNotEmpty()) {
                        // Items with a primaryId already in the cache replace that entry in place,
                        // and new ones are appended at the end, so cached entries for items not
                        // passed in are kept.
                        items.forEach { item ->
                            val i = listCache.indexOfFirst { item.primaryId == it.primaryId }
                            if (i == -1) {
                                listCache.add(item)
                            } else {
                                listCache[i] = item
                            }
                        }
                        listCache
                    } else {
                        // An empty cached list means the given items are written unchanged.
                        items
                    }
                } else {
                    items
                }
            }.flatMap { listCache ->
                val json = gson.toJson(listCache)
                // The message with the saved count is emitted only once the write completes.
                CacheFile.writeFile(json, filename).toSingleDefault("save file data size: ${listCache.size}")
            }
}
