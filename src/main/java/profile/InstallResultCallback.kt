package profile

import java.io.Serializable

// Told the result code of a profile install; codes 6 to 8 carry the Throwable that caused them.
interface InstallResultCallback {
    /**
     * For values 6 to 8, result holds the causing Throwable; check value before casting.
     */
    fun setResult(value: Int, result: Serializable?)
}
