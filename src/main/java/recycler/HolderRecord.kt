package recycler

import androidx.core.util.Pools
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo

// Layout infos of one holder; flags: 1 pending, 4 pre-layout info set, 8 post-layout info set.
class HolderRecord {
    @JvmField var flags = 0
    @JvmField var preInfo: ItemHolderInfo? = null
    @JvmField var postInfo: ItemHolderInfo? = null

    companion object {
        @JvmField val pool = Pools.SimplePool<HolderRecord>(20)

        /**
         * A reused record keeps the flags and infos it was released with, and SimplePool is not
         * synchronized.
         */
        @JvmStatic fun obtain(): HolderRecord = pool.acquire() ?: HolderRecord()
    }
}
