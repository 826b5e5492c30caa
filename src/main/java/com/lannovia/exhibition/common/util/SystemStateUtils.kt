/*
 * Answers questions about device state for the app: connectivity, SIM readiness, soft-keyboard
 * visibility, and where files go on external storage. Every network and storage query fetches a
 * fresh system service from ExhibitionApp.appContext, so nothing is cached between calls. Path
 * helpers come in two families: getFilePath builds paths inside the app-specific external files
 * directory, while getExternalPath picks a raw storage volume through getStoragePath and creates a
 * subfolder on it. Both families show a toast and throw RuntimeException when external storage is
 * not mounted, so callers must be ready for that exception.
 */
package com.lannovia.exhibition.common.util

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Environment
import android.os.storage.StorageManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.lannovia.exhibition.app.ExhibitionApp
import com.lannovia.exhibition.common.MakeToast

import java.io.File
import java.lang.reflect.Array

object SystemStateUtils {
    /**
     * Log tag used by getExternalPath and getStoragePath; it can only be reassigned from inside
     * this object.
     */
    var TAG: String = "SystemStateUtils"
        private set

    /** 判断网络是否连接 */
    fun isNetConnected(): Boolean {
        val connectManager = ExhibitionApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network; otherwise it reports whether that network is
        // actually connected.
        return connectManager.activeNetworkInfo != null && connectManager.activeNetworkInfo
                .isConnected
    }

    /** 获取当前连接的网络类型  */
    fun getNetType(): Int {
        val connectManager = ExhibitionApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns one of the ConnectivityManager TYPE_* constants, for example TYPE_WIFI or
        // TYPE_MOBILE, or -1 (TYPE_NONE) when no network is active.
        return connectManager.activeNetworkInfo?.type ?: -1
    }

    /** 判断网络是否移动数据 */
    val isOnMobile: Boolean
        get() {
            val connectManager = ExhibitionApp.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the left side is null, which never equals TYPE_MOBILE, so no
            // network reads as false.
            return connectManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
        }

    /** 判断网络是否Wifi */
    val isOnWifi: Boolean
        get() {
            val connectManager = ExhibitionApp.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Same null handling as isOnMobile: no active network gives false.
            return connectManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        }

    /** 判断SIM是否可用  */
    val isSimAvailable: Boolean
        get() {
            val manager = ExhibitionApp.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any SIM state other than READY, such as absent or PIN-locked, counts as unavailable.
            return TelephonyManager.SIM_STATE_READY == manager.simState
        }

    /** 判断软键盘是否弹出 */
    fun isKeyboardShown(rootView: View): Boolean {
        /**
         * 阈值，设置软键盘的高度在100以上
         */
        val SOFT_KEY_BOARD_MIN_HEIGHT = 100

        val r = Rect()
        /**
         * 获取rootView所在窗口的可见区域
         */
        rootView.getWindowVisibleDisplayFrame(r)
        /**
         * 计算被键盘遮盖的的高度
         */
        val heightDiff = rootView.bottom - r.bottom
        var isShow = false
        // The threshold is in dp and is scaled to pixels, so at density 3.0 the covered height
        // must exceed 300 px before the keyboard counts as shown.
        if (heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * rootView.resources.displayMetrics.density) {
            isShow = true
        }
        return isShow
    }

    /**
     * 获取文件存放的路径
     *
     * @param type     外部目录的类型
     * @param fileName 文件名
     * @return 文件存放的路径
     */
    fun getFilePath(type: String, fileName: String): String? {
        val state = Environment.getExternalStorageState()
        // Fails loudly instead of returning null: a toast is shown and a RuntimeException
        // propagates to the caller.
        if (state != Environment.MEDIA_MOUNTED) {
            MakeToast.create("External Storage is unavailable")
            throw RuntimeException("External Storage is unavailable")
        }
        // Resolves the app-specific directory for this type, e.g. DIRECTORY_PICTURES; only a path
        // string is built and no file is created.
        val externalStorage = ExhibitionApp.appContext.getExternalFilesDir(type)
        val file = File(externalStorage, fileName)
        return file.path
    }

    /**
     * 获取外部存储器的路径
     *
     * @param subPath  路径的类型（文件夹名）
     * @param fileName 文件名
     * @return 文件存放的路径
     */
    fun getExternalFilePath(subPath: String, fileName: String): String? {
        val path = getExternalPath(subPath)
        // Null from getExternalPath, meaning no usable volume was found, is passed through
        // unchanged.
        return if (path != null) {
            path + File.separator + fileName
        } else {
            null
        }
    }

    /**
     * Exposed as a static method so Java callers need not go through INSTANCE.
     */
    @JvmStatic
    fun getExternalImagePath(fileName: String): String? {
        // Images go into the zdzPic folder on a raw storage volume, unlike getImagePath, which
        // uses the app-specific Pictures directory.
        return getExternalFilePath("zdzPic", fileName)
    }

    @JvmStatic
    fun getImagePath(fileName: String): String? {
        return getFilePath(Environment.DIRECTORY_PICTURES, fileName)
    }

    @JvmStatic
    fun getApkPath(fileName: String): String? {
        // APK files are placed in the app-specific Downloads directory.
        return getFilePath(Environment.DIRECTORY_DOWNLOADS, fileName)
    }

    /**
     * 获取外部存储器的路径
     *
     * @param subPath 路径类型（文件夹名）
     * @return 文件存放的路径
     */
    fun getExternalPath(subPath: String): String? {
        val state = Environment.getExternalStorageState()
        if (state != Environment.MEDIA_MOUNTED) {
            MakeToast.create("SD卡不可用")
            throw RuntimeException("SDCard 未就绪")
        }
        // Both volumes are looked up first because the removable one is preferred and the
        // non-removable one serves as fallback, both here and after a failed mkdirs.
        val removablePath = getStoragePath(true)
        val nonRemovablePath = getStoragePath(false)
        var path = removablePath
        if (TextUtils.isEmpty(path)) {
            path = nonRemovablePath
        }
        var dirPath = path + File.separator + subPath
        if (!TextUtils.isEmpty(path)) {
            var dir = File(dirPath)
            if (!dir.exists()) {
                val result = dir.mkdirs()
                if (!result) {
                    // 在可移除存储上创建失败时，改用不可移除存储重试
                    Log.e(TAG, "创建文件夹出错，已重试！")
                    // A retry only makes sense when the failed attempt was on the removable volume
                    // and a non-removable one exists; otherwise the uncreated path is returned as
                    // is.
                    if (TextUtils.isEmpty(removablePath)
                            || removablePath != path
                            || TextUtils.isEmpty(nonRemovablePath)) {
                        return dirPath
                    }
                    dirPath = nonRemovablePath + File.separator + subPath
                    dir = File(dirPath)
                    if (!dir.exists() && !dir.mkdirs()) {
                        // Only the second attempt is fatal; an existing directory skips mkdirs
                        // entirely.
                        throw RuntimeException("无法创建文件夹")
                    }
                }
            }
        } else {
            // Reached when neither a removable nor a non-removable volume was found.
            MakeToast.create("external Storage is unavailable")
            return null
        }
        return dirPath
    }

    /**
     * 根据storage的type来获取当前手机的存储路径（内部或者外部）路径
     * @param is_removable 存储的类型
     */
    private fun getStoragePath(is_removable: Boolean): String? {
        // Volumes are listed by reflection on StorageManager.getVolumeList and
        // StorageVolume.getPath/isRemovable; the first volume whose removability matches the
        // argument wins, so with several matching volumes only the first listed is used.
        val mStorageManager = ExhibitionApp.appContext
                .getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolumeClazz: Class<*>
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(mStorageManager)
            for (i in 0 until Array.getLength(result)) {
                val storageVolumeElement = Array.get(result, i)
                val path = getPath.invoke(storageVolumeElement) as String
                val removable = isRemovable.invoke(storageVolumeElement) as Boolean
                if (is_removable == removable) {
                    return path
                }
            }
        } catch (e: Exception) {
            // Any reflection failure, such as a missing method, is logged and treated like finding
            // no matching volume.
            Log.e(TAG, "Exception", e)
        }
        // Also reached when no volume matches, e.g. asking for removable storage on a device that
        // has none.
        return null
    }
}
