/*
 * Holds the values for publishing a drawing as mutable nullable properties on top of BaseRequest.
 * Every parameter defaults to null, so a caller can build it empty and fill in only what it has.
 * zuserheader is the only field without a description.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

class PublishDrawingRequest(var zname: String? = null,//效果图名称
                            var zspace: String? = null,//效果图空间
                            var ztype: String? = null,//效果图风格
                            var zpath: String? = null,//上传图本地地址
                            var zprice: String? = null,//设计释义金额
                            var zdirections: String? = null,//设计释义
                            var zusername: String? = null,//用户名称
                            var zusercontent: String? = null,//用户描述
                            var zpiccontent: String? = null,//图片描述
                            var zpilist: String? = null,//其他图例
                            var zuserheader: String? = null
) : BaseRequest()
