/*
 * Holds one product entry from the getproducts reply, filled in by Gson from the JSON keys named
 * in each SerializedName. Every field is a nullable String that defaults to null, so a key missing
 * from the JSON leaves its field null.
 */
package com.obberel.birthdayframecard.network.response.getProductLReposne

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetProductListResponseData {
    @SerializedName("categoryid")
    @Expose
     var categoryid: String? = null

    @SerializedName("typeId")
    @Expose
     var typeId: String? = null

    @SerializedName("pid")
    @Expose
     var pid: String? = null

    @SerializedName("title")
    @Expose
     var title: String? = null

    @SerializedName("description")
    @Expose
     var description: String? = null

    @SerializedName("imagelink")
    @Expose
     var imagelink: String? = null

    @SerializedName("audiolink")
    @Expose
     var audiolink: String? = null

    @SerializedName("videolink")
    @Expose
     var videolink: String? = null

    @SerializedName("urllink")
    @Expose
     var urllink: String? = null

    /**
     * Counts such as totaldownload and totalview are kept as text and must be parsed before any
     * arithmetic.
     */
    @SerializedName("totaldownload")
    @Expose
     var totaldownload: String? = null

    @SerializedName("totalview")
    @Expose
     var totalview: String? = null

    @SerializedName("status")
    @Expose
     var status: String? = null

}
