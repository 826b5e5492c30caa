package com.lannovia.exhibition.personal

import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.OrderService
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Places an order for the signed-in buyer through the app's OrderService, as the confirm screens do; returns its id. */
fun placeOrder(type: String, user2id: String): String = ServiceFactory.get(OrderService::class.java).createOrder(
    CreateOrderRequest().apply {
        this.type = type; this.user2id = user2id; twotype = type; name = "春季展"; price = "1000"
        contactname = "张三"; contacttel = "13800000001"; address = "上海新国际博览中心"; startime = "2026-04-01"; endtime = "2026-04-03"
    }).toBlocking().first().data.oid

/** A small PNG on disk, as the picker hands it on. */
fun pictureFile(dir: File): String = File(dir, "pick-${System.nanoTime()}.png").also {
    ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
}.path
