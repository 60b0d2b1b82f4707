/*
 * Shows the signed-in user's profile (avatar, name, phone, company, department) from locally
 * stored UserInfo and lets the user change it. Taps on the rows start other screens or the avatar
 * flow, and each answer comes back through onActivityResult keyed by request code: 100 name, 200
 * company, 300 camera, 400 gallery, 500 crop, 600 permissions. The avatar flow goes from a camera
 * photo or gallery pick, to the system crop writing into a fixed file, to compressing, Base64
 * encoding and uploading, and ends with a fresh user-info request that saves and rebinds the
 * views. The two image Uris are kept in the saved-state bundle because outside apps write to them
 * while this activity may be recreated.
 */
package com.elrevex.enterprisehouse100.activity

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Base64
import android.view.View

import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.user.UserCompany
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.dialog.ListSelectDialog
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity
import com.elrevex.enterprisehouse100.util.getAppVersion
import com.elrevex.enterprisehouse100.util.getSystemModel
import com.elrevex.enterprisehouse100.util.getSystemVersion
import com.elrevex.enterprisehouse100.util.DisplayOptions
import com.elrevex.enterprisehouse100.util.FileUtils
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

import kotlinx.android.synthetic.main.activity_user_center.*

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/*** 个人中心*/
class UserCenterActivityKT : BaseActivity(), ListSelectDialog.OnItemSelectListener {

    /**
     * Loaded from local storage in onCreate and replaced by each successful requestUserInfo;
     * bindUserViews reads it null-safely, so a null value just shows the placeholders.
     */
    private var userInfo: UserInfo? = null
    /**
     * Created on the first avatar tap and reused afterwards; this activity is its item listener,
     * so picks arrive in onItemSelected.
     */
    private var listDialog: ListSelectDialog? = null
    /**
     * Set in checkCameraPermission just before the camera starts and read when request 300
     * returns; reading a lateinit property before it is set throws, which is why the saved-state
     * code checks isInitialized.
     */
    private lateinit var takeImageUri: Uri
    /**
     * Set in cropImage and read back in the request 500 branch to get the cropped picture.
     */
    private lateinit var cropImageUri: Uri
    /**
     * Filled right before uploadAvatar, which reads it through buildAvatarJson; null when the
     * bitmap could not be encoded.
     */
    private var avatarBase64: String? = null
    /**
     * Request tags built from the runtime class name, e.g. "UserCenterActivityKT_update_avatar",
     * so each request type carries its own tag.
     */
    private val updateAvatarTag = this.javaClass.simpleName + "_update_avatar"
    private val userInfoTag = this.javaClass.simpleName + "_get_user_info"
    /**
     * Order matters: checkCameraPermission tests index 0 and index 1 separately, and the whole
     * array is handed to the permission screen.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }

        // The camera and crop apps write to these files; the activity may be recreated meanwhile.
        savedInstanceState?.getParcelable<Uri>("takeImageUri")?.let { takeImageUri = it }
        savedInstanceState?.getParcelable<Uri>("cropImageUri")?.let { cropImageUri = it }

        // Must come before bindUserViews, which reads userInfo.
        userInfo = UserInfo.getUserInfo(this)
        initViews()
        bindUserViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard avoids reading an unset lateinit property; only Uris already assigned by the
        // avatar flow are saved.
        if (this::takeImageUri.isInitialized) outState.putParcelable("takeImageUri", takeImageUri)
        if (this::cropImageUri.isInitialized) outState.putParcelable("cropImageUri", cropImageUri)
    }

    private fun initViews() {
        setImmerseLayout(toolbar_contain); setStatusBarColor(ContextCompat.getColor(this, R.color.white))
        TitleBar(this, true).setTitle("我的信息", this)
        // Each row sends its clicks to onClick, which dispatches on the view id.
        user_center_rl_head.setOnClickListener(this)
        user_center_rl_name.setOnClickListener(this)
        user_center_rl_cell.setOnClickListener(this)
        user_center_rl_company.setOnClickListener(this)
        user_center_rl_depart.setOnClickListener(this)
        user_center_rl_code.setOnClickListener(this)
    }

    private fun bindUserViews() {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(userInfo?.avatar, user_center_iv_head, DisplayOptions.build(R.mipmap.user_center_icon_head, R.mipmap.user_center_icon_head))
        user_center_tv_name.text = if (StringUtils.isEmpty(userInfo?.name)) "暂无" else userInfo?.name
        user_center_tv_cell.text = if (StringUtils.isEmpty(userInfo?.cell)) "暂无" else userInfo?.cell

        // 公司表中的名称与个人信息中的不一致时，优先显示公司表中的名称
        val userCompany = UserCompany.getUserCompany(context)
        // Example: company table "A" and organization "B" show "A"; both "A" show "A"; an empty
        // organization shows "暂无" even when the company table has a name, since the first two
        // branches both need organization.
        if (StringUtils.isNotEmpty(userCompany.name) && StringUtils.isNotEmpty(userInfo?.organization) && userCompany.name != userInfo?.organization) {
            user_center_tv_company.text = userCompany.name
        } else if (StringUtils.isNotEmpty(userInfo?.organization)) {
            user_center_tv_company.text = userInfo?.organization
        } else {
            user_center_tv_company.text = "暂无"
        }

        if (StringUtils.isNotEmpty(userInfo?.dept_name)) {
            user_center_tv_depart.text = userInfo?.dept_name
        } else {
            user_center_tv_depart.text = "暂无"
        }
    }

    /**
     * Called after a company switch and after a successful avatar upload; on success the response
     * replaces userInfo, is saved locally and redrawn, while on error a dialog shows the exception
     * message and the views keep the old data.
     */
    private fun requestUserInfo() {
        // Spaces in the model name are replaced by hand, e.g. "Pixel 3" is sent as "Pixel%203"; an
        // empty model sends an empty string.
        HttpRequests.get(ApiUrls.USER_INFO)
                .tag(userInfoTag)
                .params("app_version", getAppVersion(context))
                .params("system_version", getSystemVersion())
                .params("system_type", if (StringUtils.isNotEmpty(getSystemModel())) getSystemModel()!!.replace(" ", "%20", false) else "")
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this, "") {

                    override fun onSuccess(response: Response<ResultResponse<UserInfo>>) {
                        userInfo = response.body().data
                        UserInfo.saveUserInfo(this@UserCenterActivityKT, userInfo)
                        bindUserViews()
                    }

                    override fun onError(response: Response<ResultResponse<UserInfo>>) {
                        DialogHelper.showMessage(this@UserCenterActivityKT, response.exception.message)
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
        // 返回
            R.id.toolbar_iv_left -> {
                finish()
            }

        // 企业二维码
            R.id.user_center_rl_code -> {
                startActivity(Intent(this, EnterpriseQRAcitivity::class.java))
            }

        // 所属公司
            R.id.user_center_rl_company -> {
                // Returns as request 200; on OK the user info is fetched again, since the
                // organization may have changed.
                startActivityForResult(Intent(this, EnterpriseCheckActivity::class.java), 200)
            }

        // 头像
            R.id.user_center_rl_head -> {
                // Built once with two options whose positions matter: 0 is the camera and 1 the
                // gallery in onItemSelected.
                if (listDialog == null) {
                    val arrayOptions = ArrayList<String>()
                    arrayOptions.add("拍照")
                    arrayOptions.add("从相册选择")
                    listDialog = ListSelectDialog(this, this, arrayOptions)
                }
                listDialog?.show()
            }

        // 姓名
            R.id.user_center_rl_name -> {
                // Returns as request 100 with the new name in the "name" extra; only the text view
                // is updated, userInfo stays as it was.
                startActivityForResult(Intent(context, MyProfileNameActivity::class.java), 100)
            }
            else -> {
            }
        }
    }

    override fun onItemSelected(dialog: ListSelectDialog?, position: Int, content: String) {
        // Any position other than 0 opens the gallery.
        if (position == 0) { // 拍照
            checkCameraPermission()
        } else { // 相册
            pickImageFromGallery()
        }
    }

    private fun checkCameraPermission() {
        // Both camera and storage must be granted; otherwise the permission screen opens as
        // request 600, and an OK result brings control back here through onItemSelected.
        if (UserPermissionActivity.hasPermission(applicationContext, permissions[0]) && UserPermissionActivity.hasPermission(applicationContext, permissions[1])) {
            try {
                if (!FileUtils.hasSdcard()) {
                    ToastUtil.show(this, "没有找到内存卡")
                } else {
                    // Deleting and recreating the file leaves an empty file at this fixed path for
                    // the camera to write the full-size photo into.
                    val file = File(FileUtils.IMG, "take_image.jpg")
                    //如果file存在就删除
                    if (file.exists()) {
                        file.delete()
                    }
                    //创建文件
                    file.createNewFile()
                    takeImageUri = Uri.fromFile(File(FileUtils.IMG, "take_image.jpg"))
                    if (takeImageUri == null) {
                        ToastUtil.show(this, "获取拍照路径失败")
                    } else {
                        val openCameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri) // 指定图片输出地址
                        startActivityForResult(openCameraIntent, 300)
                    }
                }
            } catch (exception: Exception) {
                // Any failure while preparing the file or starting the camera ends here with a
                // hint about permissions and storage.
                exception.printStackTrace()
                DialogHelper.showMessage(this, "请检查权限是否开启，存储是否正常", "我知道了")
            }
        } else {
            val intent = Intent(applicationContext, UserPermissionActivity::class.java)
            intent.putExtra("permission", permissions)
            startActivityForResult(intent, 600)
        }
    }

    private fun pickImageFromGallery() {
        // Returns as request 400 with the picked image in data.data.
        val intent = Intent(Intent.ACTION_GET_CONTENT, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, 400)
    }

    /**
     * Each branch matches a request code started in this class; 100, 200, 300 and 600 act only on
     * RESULT_OK, while 400 and 500 only check whether data is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 修改姓名
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val name = data?.getStringExtra("name")
            this@UserCenterActivityKT.user_center_tv_name.text = name

            // 切换所属公司
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            requestUserInfo()

            // 拍照
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // The camera's result intent is not read; the photo sits at takeImageUri, restored
            // from the saved state if the activity was recreated.
            cropImage(takeImageUri)

            // 选择相册上传
        } else if (requestCode == 400) {
            // resultCode is not checked here: a cancelled pick gives null data and ends in the
            // toast.
            if (data != null) {
                // From KITKAT on the picker may return a document Uri, which is first turned into
                // a file path where one can be found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    cropImage(resolveImageUri(data))
                } else {
                    cropImage(data.data)
                }
            } else {
                ToastUtil.show(this, "获取图片失败")
            }

            // 裁剪图片
        } else if (requestCode == 500) {
            if (data != null) {
                // The cropped image is read from the output file; data is only checked for null
                // and its contents are not used. A cancelled or failed crop leaves the file empty.
                val bitmap = contentResolver.openInputStream(cropImageUri)?.use { BitmapFactory.decodeStream(it) } ?: return
                // avatarBase64 must be set before uploadAvatar, since the request body is built
                // from it.
                avatarBase64 = encodeBitmapToBase64(compressBitmap(bitmap))
                uploadAvatar()
            }

            // 更新权限
        } else if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            // Re-runs the camera branch (position 0) after the permission screen returns OK. The
            // dialog argument is not read by onItemSelected (and is null after a recreation).
            onItemSelected(listDialog, 0, "")
        }
    }

    private fun resolveImageUri(data: Intent): Uri? {
        var imagePath = ""
        val uri = data.data!!
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // A media document id has the form "type:id", e.g. "image:42" gives the selection
                // "_id=42" against the external images table.
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // Newer systems give ids that are not plain numbers ("msf:12", "raw:/...") and may
                // refuse the query: then the original URI is cropped.
                try {
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId))
                    imagePath = queryImagePath(contentUri, null)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            imagePath = queryImagePath(uri, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri already holds the path.
            imagePath = uri.path
        }
        return if (!StringUtils.isEmpty(imagePath)) Uri.fromFile(File(imagePath)) else uri
    }

    private fun queryImagePath(uri: Uri, selection: String?): String {
        // 通过Uri和selection来获取真实的图片路径
        var path = ""
        // A null cursor or no rows gives "", which makes resolveImageUri fall back to the original
        // Uri.
        val cursor = contentResolver.query(uri, null, selection, null, null) ?: return ""
        if (cursor.moveToFirst()) {
            // Reads the DATA column of the first row only, which holds the file path.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        cursor.close()
        return path
    }

    private fun cropImage(uri: Uri?) {
        // Same pattern as the camera file: the fixed output file is emptied so the crop app writes
        // a fresh result.
        val file = File(FileUtils.IMG, "crop_image.jpg")
        try {
            if (file.exists()) {
                file.delete()
            }
            //创建文件
            file.createNewFile()
            cropImageUri = Uri.fromFile(File(FileUtils.IMG, "crop_image.jpg"))
            if (cropImageUri == null) {
                ToastUtil.show(this, "获取图片路径失败")
            } else {
                // 调用系统的裁剪
                val intent = Intent("com.android.camera.action.CROP")
                intent.setDataAndType(uri, "image/*")
                // Lets the crop app read the source Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra("crop", "true")
                intent.putExtra("scale", true)
                // aspectX aspectY 是宽高的比例，这里设置的是正方形
                intent.putExtra("aspectX", 1)
                intent.putExtra("aspectY", 1)
                // outputX,outputY 是剪裁图片的宽高
                intent.putExtra("outputX", 300)
                intent.putExtra("outputY", 300)
                // With return-data false the crop app writes the image to EXTRA_OUTPUT instead of
                // putting a bitmap in the result, which is why request 500 reads cropImageUri.
                intent.putExtra("return-data", false)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri)
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                intent.putExtra("noFaceDetection", true)
                // Returns as request 500; only an IOException from creating the output file is
                // caught here.
                startActivityForResult(intent, 500)
            }
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
    }

    /**
     * Returns null for a null bitmap or an IOException; otherwise the bitmap as JPEG at quality
     * 100 in Base64, where Base64.DEFAULT wraps the output with line breaks.
     */
    private fun encodeBitmapToBase64(bitmap: Bitmap?): String? {
        var outputStream: ByteArrayOutputStream? = null
        return if (bitmap != null) {
            try {
                outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)// 100表示不压缩
                outputStream.flush()
                outputStream.close()
                Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
            } catch (exception: IOException) {
                exception.printStackTrace()
                null
            } finally {
                try {
                    outputStream?.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
        } else {
            null
        }
    }

    private fun compressBitmap(bitmap: Bitmap): Bitmap {
        val outputStream = ByteArrayOutputStream()
        // 质量压缩方法，100表示不压缩，把压缩后的数据存放到baos中
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream)
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (outputStream.toByteArray().size / 1024 > 100) {
            // The stream must be emptied first, or the new JPEG would be appended to the old bytes
            // and the size test would never fall.
            outputStream.reset()// 重置baos即清空baos
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream)
            // 每次都减少10
            options -= 10
        }
        // Decodes the final JPEG back into a Bitmap for encodeBitmapToBase64.
        return BitmapFactory.decodeStream(ByteArrayInputStream(outputStream.toByteArray()), null, null)
    }

    private fun uploadAvatar() {
        // Sends the Base64 avatar as a JSON body; on success the home screen is told by local
        // broadcast and this screen reloads through requestUserInfo, on error only a toast
        // appears.
        HttpRequests.post(ApiUrls.UPDATE_USER)
                .tag(updateAvatarTag)
                .upJson(buildAvatarJson())
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<UserInfo>>) {
                        ToastUtil.show(this@UserCenterActivityKT, "上传头像成功")
                        // 通知首页更新
                        LocalBroadcastManager.getInstance(this@UserCenterActivityKT).sendBroadcast(Intent("com.elrevex.enterprisehouse100.update.user.info"))
                        // 刷新当前界面
                        requestUserInfo()
                    }

                    override fun onError(response: Response<ResultResponse<UserInfo>>) {
                        ToastUtil.show(this@UserCenterActivityKT, "上传头像失败")
                    }
                })
    }

    /**
     * Builds {"user":{"avatar":"<base64>"}}; if avatarBase64 is null, org.json's put removes the
     * key, giving {"user":{}}.
     */
    private fun buildAvatarJson(): String {
        val jsonObject = JSONObject()
        val userJSON = JSONObject()
        try {
            userJSON.put("avatar", avatarBase64)
            jsonObject.put("user", userJSON)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }
}
