package com.lannovia.exhibition.share

import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Test helpers of the publishing, sharing and chat jobs (17 to 23). */
object PublishingSession {

    /** Signs a seeded account in as the sign-in chain leaves it: the token in StorageUtils, the user row in UserModel. */
    fun signIn(phone: String): User {
        val u = AppTest.server.user(phone)!!
        fun s(k: String) = u[k]?.toString() ?: ""
        val user = User().apply {
            id = s("id"); nickname = s("Zuser"); sex = s("sex"); token = AppTest.server.token(phone)!!
            avatarUrl = s("zheaderpic"); address = s("address"); identity = s("type"); identityStatus = s("renzhengstatus")
            supplierType = s("typetwo"); this.phone = phone; bindQQ = ""; bindWechat = ""; realNameCertification = s("identity")
            idCard = ""; realName = ""
        }
        StorageUtils.storageToken(user.token)
        UserModel.updateOrInsertUser(user)
        return user
    }

    /** A small PNG on disk, as the picker hands it to updateImage. */
    fun image(name: String): String {
        val img = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        img.setRGB(3, 3, 0xFF0000)
        val file = File.createTempFile("pick-$name", ".png")
        ImageIO.write(img, "png", file)
        return file.path
    }
}
