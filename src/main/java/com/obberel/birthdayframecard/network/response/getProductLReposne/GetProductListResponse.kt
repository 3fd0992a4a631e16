package com.obberel.birthdayframecard.network.response.getProductLReposne

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetProductListResponse {
    @SerializedName("data")
    @Expose
    var data: List<GetProductListResponseData>? = null
}
