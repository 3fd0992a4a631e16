/*
 * Declares one Retrofit call: a form-encoded POST to getproducts, resolved against the base URL
 * that RestClient builds, whose reply is converted to GetProductListResponse.
 */
package com.obberel.birthdayframecard.network

import com.obberel.birthdayframecard.network.response.getProductLReposne.GetProductListResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {
    /*Get Product List*/
    @FormUrlEncoded
    @POST("getproducts")
    fun getProductList(
        @Header("Authorization") oauth_token: String?,
        @Field("typeId") typeId: String?,
        @Field("categoryid") categoryid: String?,
        @Field("pagelimit") pagelimit: String?,
        @Field("lastpid") lastpid: String?
    ): Call<GetProductListResponse>
}
