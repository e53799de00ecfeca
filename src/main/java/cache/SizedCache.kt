package cache

import androidx.collection.LruCache

// A least-recently-used cache holding at most maxSize entries.
class SizedCache(maxSize: Int) : LruCache<Any, Any>(maxSize)
